/*
 * Wraps one purchase record. It keeps the JSON text and signature for the server to check, and
 * reads productId, purchaseState and purchaseToken out of that text once, for quick access.
 */
package com.allemex.cygg.mod.pay.google.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A Google Play purchase: the signed purchase data (JSON) as Google Play sent it, and its
 * signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final int mPurchaseState;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) {
        // Kept as received, because the signature covers this exact text; PayPresenter.verifyOrder
        // sends this string rather than a rebuilt one.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Parsing happens only here, so malformed JSON fails in the constructor.
        JSONObject o = JSON.parseObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mPurchaseState = o.getIntValue("purchaseState");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
