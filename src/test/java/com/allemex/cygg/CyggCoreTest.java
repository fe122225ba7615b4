/*
 * Robolectric tests of CyggSDK against the shared local server from TestSupport. They cover
 * initialisation, rejected replies, calls made before init and role tracking. Each SDK callback
 * appends a string to results, and the tests wait on the list's size with TestSupport.idleUntil.
 * The SDK singleton and the server live for the whole JVM, so any test that changes server fields,
 * the base URL or private SDK state puts them back in a finally block.
 */
package com.allemex.cygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.KTRoleInfo;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.role.RoleApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback3;
import com.allemex.cygg.struct.callback.NetCallback;
import com.androidkpsg.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CyggCoreTest {
    /**
     * Messages from the callbacks, in arrival order, and order ids from pay successes.
     */
    private final List<String> results = new ArrayList<>();
    private final CyggSDK sdk = CyggSDK.getInstance();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Only starts the server on the first call and returns the same one afterwards.
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        // Clears any user that the login helper set, so the next test does not start logged in.
        LoginDelegate.getInstance().setCurrentUser(null);
    }

    private void init() throws Exception {
        // A fresh activity for each init. The reply arrives on the main thread only after idling.
        sdk.initializeSdk(Robolectric.buildActivity(Activity.class).setup().get(), new Callback() {
            @Override
            public void success() {
                results.add("ok");
            }

            @Override
            public void failed(String msg) {
                results.add(msg);
            }
        });
        // Returns once the callback has written "ok" or a failure message.
        TestSupport.idleUntil(() -> !results.isEmpty());
    }

    /**
     * Sets a user locally without asking the server, which is enough for pay and trackRoleInfo to
     * treat the session as logged in.
     */
    private void login(int uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        LoginDelegate.getInstance().setCurrentUser(user);
    }

    private void pay(String productId) {
        ProductInfo product = new ProductInfo();
        product.setProductId(productId);
        sdk.pay(product, new RoleInfo(), new JSONObject(), new Callback3() {
            @Override
            public void success(String orderId) {
                results.add(orderId);
            }

            @Override
            public void failed(String msg) {
                results.add(msg);
            }
        });
    }

    @Test
    public void initFillsConfigPayWaysAndCatalogues() throws Exception {
        server.payWays = 1;
        init();
        assertEquals("ok", results.get(0));
        assertEquals(1001, CyggSDK.getConfig().getAppId());
        assertEquals(server.csEmail, CyggSDK.getConfig().getEmail());
        assertEquals(server.googleKey, CyggSDK.getConfig().getGooglePublicKey());

        // Google Play alone, and a product of its catalogue gets past the catalogue look-up.
        login(7);
        pay("gem_60");
        TestSupport.idleUntil(() -> results.size() == 2);
        // Only checks that the catalogue look-up passed. The second result may be any other
        // failure or an order id.
        assertNotEquals(ResourceUtil.getString("gcc_request_param_error"), results.get(1));
    }

    @Test
    public void badSignOrEmptyReplyReachesFailed() throws Exception {
        String key = server.appKey;
        // A different key should make the server's sign fail to match on the SDK side. The finally
        // block restores the key so later tests on the same server are not affected.
        server.appKey = "another-key";
        try {
            init();
        } finally {
            server.appKey = key;
        }
        assertEquals("bad sign", results.get(0));

        // Port 0 lets the system pick a free port.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends status 200 with no body at all.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        Api.setBaseUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            Api.<RoleApi>get().role_register(new HashMap<String, Object>(), new NetCallback() {
                @Override
                public void success(String message, JSONObject result) {
                    results.add("ok");
                }

                @Override
                public void failed(int code, String message) {
                    results.add("failed " + code);
                }
            });
            TestSupport.idleUntil(() -> results.size() == 2);
        } finally {
            empty.stop(0);
            Api.setBaseUrl(TestSupport.server().url());
        }
        // -100 is the code the test expects when the SDK gets an empty reply.
        assertEquals("failed -100", results.get(1));
    }

    @Test
    public void callsBeforeInitAreRefused() throws Exception {
        // Read through reflection so that it can be restored in the finally block.
        Field isInit = CyggSDK.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        Object was = isInit.get(sdk);
        isInit.set(sdk, false);
        try {
            login(7);
            sdk.login(new Callback1<UserInfo>() {
                @Override
                public void success(UserInfo user) {
                    results.add("logged in");
                }

                @Override
                public void failed(String msg) {
                    results.add(msg);
                }
            });
            pay("gem_60");
            sdk.help();
        } finally {
            isInit.set(sdk, was);
        }
        // Exactly two entries: login and pay each report the refusal once, while help adds nothing
        // and, as the next line checks, opens no dialog.
        assertEquals(Arrays.asList("请先初始化", "请先初始化"), results);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void trackRoleInfoOfLoggedInUserReachesServer() throws Exception {
        init();
        // nanoTime gives role ids that differ from run to run, so ids left on the long-lived
        // server cannot match.
        String anonymous = "r" + System.nanoTime();
        sdk.trackRoleInfo(role(anonymous));
        login(42);
        final String tracked = anonymous + "-42";
        sdk.trackRoleInfo(role(tracked));
        // Polls until the server's thread has recorded the role.
        TestSupport.idleUntil(() -> stored(tracked) != null);
        assertEquals("42", stored(tracked).get("userId"));
        assertNull(stored(anonymous));
    }

    private static KTRoleInfo role(String roleId) {
        KTRoleInfo role = new KTRoleInfo();
        role.setRoleId(roleId);
        role.setServerId("s1");
        role.setRoleLevel("9");
        return role;
    }

    private Map<String, String> stored(String roleId) {
        // Loops over a copy of the list, so entries the server adds meanwhile do not disturb the
        // loop.
        for (Map<String, String> role : new ArrayList<>(server.roles)) {
            if (roleId.equals(role.get("roleId"))) {
                return role;
            }
        }
        return null;
    }
}
