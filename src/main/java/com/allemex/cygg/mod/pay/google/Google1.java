/*
 * Runs a card payment for products the server binds. setupProduct fills two lookup maps from a
 * JSON object. pay resolves the caller's product through those maps, asks PayPresenter to create
 * an order, then opens PayView's card pay screen with the URL the order returns. The single
 * instance holds the maps and one pending Callback3, which success and failed each notify at most
 * once. setupProduct has to run before pay, or no product is found.
 */
package com.allemex.cygg.mod.pay.google;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.PayView;
import com.allemex.cygg.mod.pay.presenter.PayPresenter;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.utils.common.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

public class Google1
{
    private static Google1 instance = new Google1();

    public static Google1 get()
    {
        return instance;
    }

    private Google1 ()
    {
        // do nothing
    }

    private PayPresenter mPresenter = new PayPresenter();
    /**
     * Maps the caller's product id to the server's pay_id; payIdMap2Product then maps that pay_id
     * to a ProductInfo carrying currency and amount.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();

    private Callback3 callback;

    public void setupProduct(JSONObject bindProducts)
    {
        if(bindProducts == null) return;

        // Both maps are cleared first, so each call replaces the whole product table rather than
        // merging into it; a null argument returns before this and keeps the old table.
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
            // If two products share one pay_id, the later one overwrites this entry, and
            // fillProduct for the earlier id then returns a ProductInfo whose product id is the
            // later one.
            payIdMap2Product.put(payId, product);
        }
    }

    /**
     * Returns the stored ProductInfo itself, not a copy, after writing the caller's product name
     * into it; returns null when the id was not in the last setupProduct call.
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

    private String findPayId(ProductInfo product)
    {
        return proIdMap2PayId.get(product.getProductId());
    }

    public void pay(ProductInfo product, RoleInfo role, JSONObject attachedData, Callback3 callback)
    {
        // The lookup runs before the login check, and the caller's product is replaced by the
        // server-configured one, so the order uses its currency and amount.
        product = fillProduct(product);

        // Storing the callback here replaces any earlier pending one, so only the latest pay call
        // is notified.
        this.callback = callback;

        // 未登录
        if (!LoginDelegate.getInstance().isLogin())
        {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }

        // 商品不存在
        if(product == null)
        {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }

        mPresenter.createOrder(PayType.google1.ordinal(), product, role, attachedData, new Callback1<JSONObject>()
        {
            @Override
            public void success(JSONObject obj)
            {
                // The created order's "extra" field is the URL shown by the card pay view, and its
                // "id" field becomes the order id reported on success.
                String urlStr = obj.getString("extra");

                new PayView(ActivityUtils.getTopActivity()).startCardPay(urlStr, new Callback()
                {
                    @Override
                    public void success()
                    {
                        String orderId = obj.getString("id");
                        Google1.this.success(orderId);
                    }

                    @Override
                    public void failed(String content)
                    {
                        Google1.this.failed(content);
                    }
                });
            }
            @Override
            public void failed(String error)
            {
                Google1.this.failed(error);
            }
        });
    }


    /**
     * Clearing the field after the first call makes any later success or failure for the same
     * attempt a no-op.
     */
    private void success(String orderId)
    {
        if (callback != null)
        {
            callback.success(orderId);
            callback = null;
        }
    }

    private void failed(String content)
    {
        if (callback != null)
        {
            callback.failed(content);
            callback = null;
        }
    }
}
