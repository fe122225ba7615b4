/*
 * Pays through a separately installed plugin app. setupProduct builds the product lookup maps. pay
 * checks the plugin, login and product, then launches the plugin with an explicit Intent for a
 * result. onActivityResult turns what comes back into a success or failure on the single stored
 * Callback3. After launch, onActivityResult is the only path that reports the payment, so the host
 * activity has to pass its results here.
 */
package com.allemex.cygg.mod.pay.google;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayView;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.allemex.cygg.utils.common.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class Google2
{
    private static Google2 instance = new Google2();
    public static Google2 get()
    {
        return instance;
    }

    private Google2()
    {
        // do nothing
    }

    /**
     * Product id to server pay_id, and pay_id to the ProductInfo holding currency and amount; both
     * are filled only by setupProduct.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();

    public void setupProduct(JSONObject bindProducts)
    {
        if(bindProducts == null) return;

        // Clearing first makes each call replace the whole table; a null argument returns before
        // this and keeps the previous one.
        proIdMap2PayId.clear();
        payIdMap2Product.clear();

        for (String productId : bindProducts.keySet())
        {
            JSONObject object = bindProducts.getJSONObject(productId);

            ProductInfo product = new ProductInfo();
            product.setProductId(productId);
            product.setCurrency(object.getString("currency"));
            product.setAmount(object.getString("amount"));

            String payId = object.getString("pay_id");
            proIdMap2PayId.put(productId, payId);
            // A pay_id shared by two products keeps only the later ProductInfo, so lookups for the
            // earlier product id return the later product.
            payIdMap2Product.put(payId, product);
        }
    }

    /**
     * Hands back the stored ProductInfo, not a copy, with the caller's name written into it; an id
     * unknown to setupProduct gives null.
     */
    private ProductInfo fillProduct(ProductInfo product) {
        String payId = proIdMap2PayId.get(product.getProductId());
        if(payId == null) {
            return null;
        }

        ProductInfo newProduct = payIdMap2Product.get(payId);
        newProduct.setProductName(product.getProductName());

        return newProduct;
    }

    private Callback3 callback;

    public void pay(ProductInfo product, RoleInfo role, JSONObject attachedData, Callback3 callback)
    {
        // Saved before any check so that every early return below can report through failed.
        this.callback = callback;

        if (!AppUtils.isAppInstalled(CyggSDK.getConfig().getPluginPayPkgName()))
        {
            // Failure is reported first, which clears the callback, and only then is the tip view
            // shown on the top activity.
            failed(ResourceUtil.getString("gcc_google2_not_install"));
            new PayView(ActivityUtils.getTopActivity()).startTip();
            return;
        }

        // 未登录
        if (!LoginDelegate.getInstance().isLogin())
        {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }

        // Resolved only after the install and login checks pass; an id missing from setupProduct
        // leads to the parameter-error failure.
        final ProductInfo payProduct = fillProduct(product);
        // 商品不存在
        if(payProduct == null)
        {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }

        // Setting the package makes the Intent explicit to the plugin app, so no other app
        // handling the plugin URI receives it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CyggSDK.getConfig().getPluginPayUri()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(CyggSDK.getConfig().getPluginPayPkgName());

        // The action extra and the request code both use 10000, and onActivityResult ignores any
        // result whose request code differs.
        intent.putExtra("action", 10000);
        intent.putExtra("appKey", CyggSDK.getConfig().getAppKey());
        intent.putExtra("appId", CyggSDK.getConfig().getAppId());
        intent.putExtra("uid", LoginDelegate.getInstance().getCurrentUser().getUid());
        // 透传参数
        intent.putExtra("googlePayId", getPayId(payProduct));
        // Product, role and payload are sent as JSON strings; the product is the server-configured
        // one with the caller's name copied in.
        intent.putExtra("product", JSON.toJSONString(payProduct));
        intent.putExtra("role", JSON.toJSONString(role));
        intent.putExtra("payload", JSON.toJSONString(attachedData));

        ActivityUtils.getTopActivity().startActivityForResult(intent, 10000);
    }

    private String getPayId(ProductInfo product)
    {
        return proIdMap2PayId.get(product.getProductId());
    }

    /**
     * 处理支付插件的结果返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10000)
        {
            String orderId = data != null ? data.getStringExtra("orderId") : null;

            // Only result code 1 counts as success; any other code, including Activity.RESULT_OK
            // (-1) and RESULT_CANCELED (0), goes to the failure branch. orderId is null when no
            // Intent came back.
            if (resultCode == 1)
            {
                success(orderId);
            } else
            {
                String message = ResourceUtil.getString("gcc_google2_pay_failed");
                // A "message" extra in the returned Intent replaces the default failure text.
                if(data != null && data.getStringExtra("message") != null)
                {
                    message = data.getStringExtra("message");
                }
                failed(message);
            }
        }
    }

    /**
     * Delivers at most once per pay call and then clears the callback, so a late or repeated
     * result is dropped.
     */
    private void failed(String content)
    {
        if (callback == null) return;
        callback.failed(content);
        callback = null;
    }

    private void success(String orderId)
    {
        if (callback == null) return;
        callback.success(orderId);
        callback = null;
    }
}
