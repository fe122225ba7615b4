package com.allemex.cygg.mod.pay.google.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.allemex.cygg.struct.action.Action2;
import com.allemex.cygg.struct.func.Func1;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing for the pay: setup once, then queries and consumes run on a background
 * thread and report on the main thread.
 */
public class Google {
    private IabHelper mHelper;
    private boolean mSetupDone = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context, String base64PublicKey) {
        mHelper = new IabHelper(context, base64PublicKey);
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void setup(final IabHelper.OnIabSetupFinishedListener listener) {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                mSetupDone = result.isSuccess();
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Queries the owned in-app items (inApp false: subscriptions); the callback gets the result and
     * a lookup from an item's pay id to its owned purchase, or null.
     */
    public void queryAsync(final boolean inApp, final Action2<IabResult, Func1<Purchase, String>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> purchases = new ArrayList<>();
                final IabResult result = mHelper.queryPurchases(inApp ? IabHelper.ITEM_TYPE_INAPP : IabHelper.ITEM_TYPE_SUBS, purchases);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(result, new Func1<Purchase, String>() {
                            @Override
                            public Purchase call(String sku) {
                                for (Purchase purchase : purchases) {
                                    if (purchase.getSku().equals(sku)) {
                                        return purchase;
                                    }
                                }
                                return null;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final Action2<Purchase, IabResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = mHelper.consume(purchase);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Google Play's purchase screen; payload (the server order id) comes back in the
     * purchase as its developer payload.
     */
    public void startPay(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
        mHelper.launchPurchaseFlow(activity, sku, requestCode, listener, payload);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
