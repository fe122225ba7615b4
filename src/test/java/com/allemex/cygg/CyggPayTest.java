/*
 * Robolectric tests of CyggSDK.pay for each payment way that the server's payWays selects. 1 is
 * Google Play through IInAppBillingService.Stub, 2 is a card page in a WebView, 4 is a separate
 * plugin app, and 5 shows a chooser of two ways. init sets payWays, initialises the SDK and logs
 * in a tourist through LoginApi before any pay call. Results arrive through cb and are taken one
 * at a time by next. Google Play replies are fed back by hand through sdk.onActivityResult, with
 * request code 9999, and plugin replies with code 10000.
 */
package com.allemex.cygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.login.LoginApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.struct.callback.NetCallback;
import com.android.vending.billing.IInAppBillingService;
import com.androidkpsg.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CyggPayTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Order ids get the "ok " prefix, so they cannot be confused with failure texts.
     */
    private final Callback3 cb = new Callback3() {
        @Override
        public void success(String orderId) {
            results.add("ok " + orderId);
        }

        @Override
        public void failed(String msg) {
            results.add(msg);
        }
    };
    private final CyggSDK sdk = CyggSDK.getInstance();
    private Activity activity;

    /** Init with these pay ways, then a tourist login on the server. */
    private void init(int payWays) throws Exception {
        // Set before initializeSdk, so the config reply carries this value.
        TestSupport.server().payWays = payWays;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.initializeSdk(activity, new Callback() {
            @Override
            public void success() {
                Map<String, Object> p = new HashMap<>();
                p.put("username", "pay-device");
                p.put("type", 1);
                ((LoginApi) Api.get()).login(p, new NetCallback() {
                    @Override
                    public void success(String message, JSONObject user) {
                        LoginDelegate.getInstance().setCurrentUser(user.toJavaObject(UserInfo.class));
                        results.add("in");
                    }

                    @Override
                    public void failed(int code, String message) {
                        results.add(message);
                    }
                });
            }

            @Override
            public void failed(String msg) {
                results.add(msg);
            }
        });
        // Stops any pay call from starting before the login is done.
        assertEquals("in", next());
    }

    private void pay(String productId) {
        ProductInfo p = new ProductInfo();
        p.setProductId(productId);
        p.setProductName("60 gems");
        RoleInfo r = new RoleInfo();
        r.setRoleId("r1");
        r.setServerId("s1");
        sdk.pay(p, r, new JSONObject(), cb);
    }

    private String next() throws Exception {
        TestSupport.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static Intent screenReply() throws Exception {
        // A one-slot array lets the lambda hand back the reply it took.
        Intent[] reply = new Intent[1];
        TestSupport.idleUntil(() -> (reply[0] = IInAppBillingService.Stub.takeScreenReply()) != null);
        return reply[0];
    }

    private List<String> owned() throws Exception {
        // What Google Play still lists as owned, API version 3, for in-app items. An empty list
        // means the purchases were consumed.
        return IInAppBillingService.Stub.asInterface(null)
                .getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void googlePlayPayEndsUnpaid() throws Exception {
        init(1);
        pay("gem_60");
        // The billing service answers 1 unless payNextPurchase was called, so the order ends
        // unpaid.
        assertEquals("Unable to buy item (response: 1)", next());
    }

    @Test
    public void googlePlayPaidThroughStandInIsVerifiedAndConsumed() throws Exception {
        init(1);
        // Makes the next purchase succeed and leaves its reply for screenReply to pick up.
        IInAppBillingService.Stub.payNextPurchase();
        pay("gem_60");
        Intent reply = screenReply();
        // The purchase data's developerPayload carries the SDK's order id, which success must
        // report.
        String order = JSON.parseObject(reply.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
        sdk.onActivityResult(9999, Activity.RESULT_OK, reply);
        assertEquals("ok " + order, next());
        // A verified purchase is consumed, so nothing remains owned.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void purchaseDataNotMatchingItsSignatureIsRefused() throws Exception {
        init(1);
        IInAppBillingService.Stub.payNextPurchase();
        pay("gem_60");
        Intent reply = screenReply();
        // Even one added space makes the data no longer match its signature.
        reply.putExtra("INAPP_PURCHASE_DATA", reply.getStringExtra("INAPP_PURCHASE_DATA") + " ");
        sdk.onActivityResult(9999, Activity.RESULT_OK, reply);
        assertEquals("Signature verification failed (response: -1003)", next());
    }

    @Test
    public void ownedUnconsumedPurchaseIsSettledBeforeNewOrder() throws Exception {
        init(1);
        IInAppBillingService.Stub.payNextPurchase();
        pay("gem_60");
        screenReply(); // the purchase screen's reply never reaches the app
        assertEquals(1, owned().size());
        // The second pay first settles the purchase still owned from the first one.
        pay("gem_60");
        // Settled (verified, consumed), so Google Play no longer answers 7 (already owned).
        assertEquals("Unable to buy item (response: 1)", next());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void cardPayEndsThroughPayViewInterface() throws Exception {
        init(2);
        pay("gem_60");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the new order id after "order=".
        assertTrue(url.startsWith(TestSupport.server().url() + "card/pay.html?order="));
        ((Callback3) shadowOf(page).getJavascriptInterface("cyggPay")).success("paid");
        // With a URL like ".../card/pay.html?order=A1", the substring after the first '=' is "A1",
        // the order id that success reports.
        assertEquals("ok " + url.substring(url.indexOf('=') + 1), next());
        // A success also closes the card dialog.
        assertFalse(dialog.isShowing());

        // A failed order creation is reported too.
        Api.setBaseUrl("http://127.0.0.1:1/");
        pay("gem_60");
        assertTrue(next().contains("ConnectException"));
        Api.setBaseUrl(TestSupport.server().url());
    }

    @Test
    public void pluginPayMissingThenAnsweredThroughOnActivityResult() throws Exception {
        init(4);
        pay("gem_60");
        assertEquals(ResourceUtil.getString("gcc_google2_not_install"), next());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The tip points to the plugin's download address on the server.
        assertTrue(shadowOf(tip).getMessage().toString().contains(TestSupport.server().url() + "plugin/pay.apk"));

        PackageInfo plugin = new PackageInfo();
        // Registering this package makes the plugin count as installed.
        plugin.packageName = "com.kpsg.payplugin";
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        pay("gem_60");
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The plugin receives the product's plugin-side id, here "plugin.gem60" for "gem_60".
        assertEquals("plugin.gem60", sent.getStringExtra("googlePayId"));
        // A result code of 1 with an "orderId" extra is reported as success with that id.
        sdk.onActivityResult(10000, 1, new Intent().putExtra("orderId", "P1"));
        assertEquals("ok P1", next());

        // A failure reply without a "message" keeps the default text.
        pay("gem_60");
        sdk.onActivityResult(10000, 0, new Intent());
        assertEquals(ResourceUtil.getString("gcc_google2_pay_failed"), next());
    }

    @Test
    public void chooserWithTwoWaysRunsTheChosenOneOrReportsCancel() throws Exception {
        init(5);
        pay("gem_60");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // payWays 5 offers exactly two ways.
        assertEquals(2, shadowOf(chooser).getItems().length);
        chooser.cancel();
        // Cancelling the chooser reports the user-cancel text.
        assertEquals(ResourceUtil.getString("gcc_user_canceled"), next());

        pay("gem_60");
        // The second item is the plugin path, and the plugin is not installed here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ResourceUtil.getString("gcc_google2_not_install"), next());
    }

    @Test
    public void unknownProductAndLoggedOutAreRefused() throws Exception {
        init(1);
        pay("no_such_product");
        // A product missing from the catalogue is refused before any payment starts.
        assertEquals(ResourceUtil.getString("gcc_request_param_error"), next());
        LoginDelegate.getInstance().setCurrentUser(null);
        pay("gem_60");
        // With no current user, pay refuses with the not-logged-in text.
        assertEquals(ResourceUtil.getString("gcc_not_login"), next());
    }
}
