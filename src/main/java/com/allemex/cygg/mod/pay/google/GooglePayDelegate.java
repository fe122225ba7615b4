/*
 * Runs an in-app purchase through a Google billing helper and confirms it with the server. pay
 * checks login and the product, connects the helper, and looks for an owned purchase with the same
 * pay id. Such a purchase is verified with PayPresenter and consumed before a new order is
 * created. createOrder asks the server for an order, starts the purchase with that order id, then
 * verifies and consumes the result before reporting success. The steps are chained through
 * callbacks and share one pending Callback3 and one loading dialog; success and failed close the
 * dialog and clear the callback.
 */
package com.allemex.cygg.mod.pay.google;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayException;
import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.google.helper.Google;
import com.allemex.cygg.mod.pay.google.helper.IabHelper;
import com.allemex.cygg.mod.pay.google.helper.IabResult;
import com.allemex.cygg.mod.pay.google.helper.Purchase;
import com.allemex.cygg.mod.pay.presenter.PayPresenter;
import com.allemex.cygg.struct.action.Action0;
import com.allemex.cygg.struct.action.Action2;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.struct.func.Func1;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.allemex.cygg.utils.common.Utils;
import com.allemex.cygg.utils.widget.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayDelegate
{

    /**
     * Created lazily on the first getInstance call, so the config must already hold the Google
     * public key by then.
     */
    private static GooglePayDelegate instance;

    public static GooglePayDelegate getInstance()
    {
        if (instance == null)
        {
            instance = new GooglePayDelegate();
        }
        return instance;
    }

    private Google mGoogle = new Google();
    private PayPresenter mPresenter = new PayPresenter();
    /**
     * Product id to server pay_id, and pay_id to the ProductInfo with currency and amount; the
     * pay_id is also the store product id passed to the helper.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();

    private Callback3 callback;

    /**
     * The helper is initialised once here with the application context and public key; connecting
     * happens later, on each pay, through connectGoogle.
     */
    private GooglePayDelegate()
    {
        String googlePublicKey = CyggSDK.getConfig().getGooglePublicKey();
        mGoogle.init(Utils.getApp(), googlePublicKey);
    }

    public void setupProduct(JSONObject bindProducts)
    {
        if(bindProducts == null) return;

        // Clearing first makes each call replace the whole table; a null argument keeps the
        // previous one.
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
            // A pay_id shared by two products keeps only the later ProductInfo here.
            payIdMap2Product.put(payId, product);
        }
    }

    /**
     * Returns the stored ProductInfo, not a copy, with the caller's name written into it, or null
     * for an id unknown to setupProduct.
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

    /**
     * Gives the pay_id used both to start the purchase and to find an unconsumed purchase, or null
     * for an unknown product.
     */
    private String findPayId(ProductInfo product)
    {
        return proIdMap2PayId.get(product.getProductId());
    }

    /**
     * Copies the values into a new list, so changing the list does not touch the map.
     */
    private List<ProductInfo> getProductList()
    {
        return  new ArrayList<>(payIdMap2Product.values());
    }

    /**
     * Forwards every activity result, with no request-code check, to the helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mGoogle.handleActivityResult(requestCode, resultCode, data);
    }

    private LoadingDialog loading = null;

    public void pay(final ProductInfo product, final RoleInfo role, final JSONObject attachedData, Callback3 callback)
    {
        // Saved first so every early return and every async failure below reports to this caller;
        // a new pay call replaces any callback still pending.
        this.callback = callback;

        // 未登录
        if (!LoginDelegate.getInstance().isLogin())
        {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }

        // 商品不存在
        final ProductInfo payProduct = fillProduct(product);
        if(payProduct == null)
        {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }

        // The order of steps matters: the helper must be set up before purchases are queried, and
        // an owned purchase of the same pay id is cleared before buying again.
        connectGoogle(new Action0()
        {
            @Override
            public void call()
            {

                // 检查未完成订单
                checkUnconsumedOrder(payProduct, new Action2<Purchase, Exception>()
                {
                    @Override
                    public void call(final Purchase purchase, Exception exception)
                    {
                        if (exception != null)
                        {
                            failed(exception.getMessage());
                            return;
                        }

                        // 存在未处理订单
                        if (purchase != null)
                        {
                            // The leftover purchase must pass server verification before it is
                            // consumed; if verification fails the payment stops and no new order
                            // is created.
                            showLoading();
                            mPresenter.verifyOrder(purchase, new Callback()
                            {
                                @Override
                                public void success()
                                {
                                    stopLoading();
                                    // 消耗订单
                                    consumeOrderByGoogle(purchase, new Action0()
                                    {
                                        @Override
                                        public void call()
                                        {
                                            createOrder(payProduct, role, attachedData);
                                        }
                                    });

                                }

                                @Override
                                public void failed(String content)
                                {
                                    stopLoading();
                                    GooglePayDelegate.this.failed(content);
                                }
                            });
                        } else
                        {
                            // 不存在未处理订单, 创建新订单
                            createOrder(payProduct, role, attachedData);
                        }
                    }
                });
            }
        });
    }

    /**
     * The IabResult is ignored, so the next step runs whether or not consumption succeeded.
     */
    private void consumeOrderByGoogle(Purchase purchase, final Action0 callback)
    {
        mGoogle.consumeAsync(purchase, new Action2<Purchase, IabResult>()
        {
            @Override
            public void call(Purchase purchase, IabResult iabResult)
            {
                callback.call();
            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrder(final ProductInfo product, RoleInfo role, JSONObject attachedData)
    {
        // The dialog covers only the order request; it closes before the purchase screen starts,
        // and the later verification runs without one.
        showLoading();
        mPresenter.createOrder(PayType.google.ordinal(), product, role, attachedData, new Callback1<JSONObject>()
        {
            @Override
            public void success(final JSONObject obj)
            {
                stopLoading();
                final String orderId = obj.getString("id");

                // 调用google支付
                mGoogle.startPay(ActivityUtils.getTopActivity(), findPayId(product), 9999, new IabHelper.OnIabPurchaseFinishedListener()
                {

                    @Override
                    public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
                    {
                        // The result is checked first so purchase is not read when the flow
                        // failed; a successful result with any purchase state other than 0 is also
                        // reported as a failure with the result's message.
                        if (!result.isSuccess() || purchase.getPurchaseState() != 0)
                        {
                            String errMsg = result.getMessage();
                            failed(errMsg);
                        } else
                        {
                            // 向服务器验证支付
                            mPresenter.verifyOrder(purchase, new Callback()
                            {
                                @Override
                                public void success()
                                {
                                    // 在google消耗该购买
                                    consumeOrderByGoogle(purchase, new Action0()
                                    {
                                        @Override
                                        public void call()
                                        {
                                            GooglePayDelegate.this.success(orderId);
                                        }
                                    });
                                }

                                @Override
                                public void failed(String content)
                                {
                                    GooglePayDelegate.this.failed(content);
                                }
                            });
                        }
                    }
                }, orderId);
            }

            @Override
            public void failed(String error)
            {
                stopLoading();
                GooglePayDelegate.this.failed(error);
            }
        });
    }

    private void checkUnconsumedOrder(final ProductInfo product, final Action2<Purchase, Exception> callback)
    {
        // On success the lookup function from the query is applied to this product's pay id and
        // its result, possibly null, is passed on; on failure the helper's message is wrapped in a
        // PayException with a null purchase.
        mGoogle.queryAsync(true, new Action2<IabResult, Func1<Purchase, String>>()
        {
            @Override
            public void call(IabResult result, Func1<Purchase, String> purchase)
            {
                Exception exception = null;
                Purchase res = null;
                if (result.isSuccess())
                {
                    res = purchase.call(findPayId(product));
                } else
                {
                    exception = new PayException(result.getMessage());
                }
                callback.call(res, exception);
            }
        });
    }

    private void connectGoogle(final Action0 callback)
    {
        // Setup runs only until it has completed once; after that the callback runs at once. A
        // failed setup reports a connection error and never calls the callback.
        if (!mGoogle.isSetupDone())
        {
            mGoogle.setup(new IabHelper.OnIabSetupFinishedListener()
            {
                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        failed(ResourceUtil.getString("gcc_connect_google_failed"));
                    } else
                    {
                        callback.call();
                    }
                }
            });
        } else
        {
            callback.call();
        }
    }

    /**
     * Closes any loading dialog, then notifies the caller at most once and clears the callback.
     */
    private void failed(String content)
    {
        clean();
        if (callback == null) return;
        callback.failed(content);
        callback = null;
    }

    private void success(String orderId)
    {
        clean();
        if (callback == null) return;
        callback.success(orderId);
        callback = null;
    }

    /**
     * Builds a fresh dialog on the current top activity each time; stopLoading and clean close
     * whichever one the field holds.
     */
    private void showLoading()
    {
        loading = new LoadingDialog(ActivityUtils.getTopActivity());
        loading.setTextSize(14.0f);
        loading.show();
    }

    private void stopLoading()
    {
        if (loading != null)
        {
            loading.close();
            loading = null;
        }
    }

    /**
     * Same effect as stopLoading; success and failed run it so no dialog stays open once a payment
     * ends.
     */
    private void clean()
    {
        if (loading != null)
        {
            loading.close();
            loading = null;
        }
    }
}
