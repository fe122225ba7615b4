/*
 * Drives the SDK entry object through init, login, logout, pay, role submission and the exit
 * dialog under Robolectric, against the SdkServer that TestSupport provides. Every callback writes
 * its outcome into the one-slot array got. The init, login and await helpers clear the slot, start
 * the call, then idle until the slot is filled, so each helper returns what the SDK reported.
 * Since that slot is shared, only one awaited call can be in flight at a time. Login needs a prior
 * init, and pay and submitUserInfo need a logged-in user, so tests call the helpers in that order.
 */
package com.dornebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.androidkpsg.R;
import com.androidkpsg.TestSupport;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SDKEntryTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own fully set up
     * activity and an empty result slot.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the anonymous callbacks store a result, because captured locals
     * must be effectively final.
     */
    private final Object[] got = new Object[1];
    private SdkServer server;
    private SDKEntry sdk;

    @Before
    public void setUp() throws Exception {
        // Tests change fields on this server, such as appId and payWays, and read its orders and
        // roles lists to see what the SDK sent.
        server = TestSupport.server();
        sdk = SDKEntry.getInstance(activity);
    }

    @Test
    public void initReportsSuccessAndFailure() throws Exception {
        // The real appId is saved so the finally block can restore it even when the assertion
        // fails, keeping later init calls valid.
        String appId = server.appId;
        server.appId = "other";
        try {
            // A rejected app id comes back through onInitFailed with code 1 and the server's
            // message, which the helper formats as "failed 1 unknown appId".
            assertEquals("failed 1 unknown appId", init());
        } finally {
            server.appId = appId;
        }
        // With the real appId restored, the same init succeeds through onInitSuccess with code 0.
        assertEquals("ok 0", init());
    }

    @Test
    public void loginGivesTheServersUser() throws Exception {
        init();
        LoginResult result = login();
        UserInfo user = LoginDelegate.getInstance().getCurrentUser();
        // The uid and username are joined into one string on each side, so a mismatch shows both
        // values in the failure message.
        assertEquals(user.getUid() + " " + user.getUsername(), result.getUid() + " " + result.getUname());
    }

    @Test
    public void logOutThenLoginAgain() throws Exception {
        init();
        login();
        sdk.logOut(activity, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                got[0] = "out";
            }

            @Override
            public void onLogoutFailed() {
            }
        });
        // This is checked without idling, so logOut must call onLogoutSuccess before it returns.
        assertEquals("out", got[0]);
        assertFalse(sdk.isLogined);
        assertNull(LoginDelegate.getInstance().getCurrentUser());
        LoginResult again = login();
        // After a fresh login, the returned uid must match the new current user, which was null
        // right after logout.
        assertEquals(String.valueOf(LoginDelegate.getInstance().getCurrentUser().getUid()), again.getUid());
        assertTrue(sdk.isLogined);
    }

    @Test
    public void payHandsOnProductRoleAndExtra() throws Exception {
        server.payWays = 1;
        init();
        login();
        HashMap<String, Object> map = new HashMap<>();
        // Each key is mapped to its own name, so the stored order shows which input key fed which
        // server field.
        for (String key : "role_name role_level server_id server_name game_no pay_money order_name order_desc product_name ext ext1"
                .split(" ")) {
            map.put(key, key);
        }
        // A distinct role_id lets the loop below pick out this order from every order the server
        // holds.
        map.put("role_id", "sdk-r9");
        map.put("productId", "gem_60");
        got[0] = null;
        sdk.pay(map, new PayCallback() {
            @Override
            public void onPaySuccess(int code, String msg) {
            }

            @Override
            public void onPayFailed(int code, String msg) {
                got[0] = code + " " + msg;
            }

            @Override
            public void onPayError(String msg) {
            }
        }, activity);
        // The purchase itself fails with code 1, but the order has already reached the server, and
        // the rest of the test checks that order.
        assertEquals("1 Unable to buy item (response: 1)", await());
        for (Map<String, String> o : server.orders.values()) {
            if ("sdk-r9".equals(o.get("roleId"))) {
                // The extra field is JSON. Parsing it into a TreeMap prints the keys in sorted
                // order, so the string comparison does not depend on the order in which the SDK
                // wrote them.
                got[0] = o.get("productId") + " " + o.get("productName") + " " + o.get("roleName") + " " + o.get("roleLevel")
                        + " " + o.get("serverId") + " " + o.get("serverName") + " " + JSON.parseObject(o.get("extra"), TreeMap.class);
            }
        }
        // productId, product_name, role_name, role_level, server_id and server_name become their
        // own order fields, and role_id becomes roleId. Only the six remaining keys end up inside
        // extra.
        assertEquals("gem_60 product_name role_name role_level server_id server_name {ext=ext, ext1=ext1, game_no=game_no, "
                + "order_desc=order_desc, order_name=order_name, pay_money=pay_money}", got[0]);
    }

    @Test
    public void submitUserInfoReachesTheServer() throws Exception {
        init();
        login();
        // The server appends roles to a list, so the new entry will be at index before.
        final int before = server.roles.size();
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r7");
        role.put("server_id", "s2");
        // The map key "level" is stored by the server as roleLevel, and userId is added by the SDK
        // from the current user.
        role.put("level", "9");
        sdk.submitUserInfo(role);
        // The submission completes asynchronously, so the test idles until the server's role list
        // grows.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.roles.size() > before;
            }
        });
        Map<String, String> stored = server.roles.get(before);
        assertEquals("r7 s2 9 " + LoginDelegate.getInstance().getCurrentUser().getUid(), stored.get("roleId") + " "
                + stored.get("serverId") + " " + stored.get("roleLevel") + " " + stored.get("userId"));
    }

    @Test
    public void exitDialogConfirmExitsCancelDoesNot() {
        ExitCallback callback = new ExitCallback() {
            @Override
            public void onExit(boolean isCustomerDialog) {
                got[0] = isCustomerDialog;
            }
        };
        sdk.exitGame(activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without calling onExit, so the slot keeps its initial null.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(got[0]);
        sdk.exitGame(activity, callback);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm closes the dialog and calls onExit with true, which is stored as a Boolean.
        assertEquals(true, got[0]);
    }

    /**
     * Returns "ok <code>" or "failed <code> <msg>". onInitError writes nothing, so only a success
     * or a failure ends the wait.
     */
    private String init() throws Exception {
        got[0] = null;
        sdk.initSDK(activity, false, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {
                got[0] = "ok " + code;
            }

            @Override
            public void onInitFailed(int code, String msg) {
                got[0] = "failed " + code + " " + msg;
            }

            @Override
            public void onInitError(String msg) {
            }
        });
        return (String) await();
    }

    private LoginResult login() throws Exception {
        got[0] = null;
        sdk.login(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess(int code, LoginResult result) {
                // A success with a nonzero code stores null, so await keeps idling rather than
                // returning it.
                got[0] = code == 0 ? result : null;
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // A failure stores the message, and the cast in the return line then throws
                // ClassCastException, which fails the calling test.
                got[0] = msg;
            }

            @Override
            public void onLoginError(String msg) {
            }
        });
        // Login opens a dialog, and tapping the tourist option starts a guest login.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_tourist).performClick();
        // Advancing the main looper clock by three seconds lets tasks that the login flow posted
        // with a delay run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (LoginResult) await();
    }

    /**
     * Idles until any callback has filled the slot, then returns its value unchanged.
     */
    private Object await() throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        return got[0];
    }
}
