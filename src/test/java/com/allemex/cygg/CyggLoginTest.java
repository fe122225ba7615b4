/*
 * Robolectric tests that drive the SDK's login dialogs by clicking views of the latest dialog. The
 * flows are account login, registration, tourist, Facebook, auto login, password change and the
 * help screen. setUp starts the shared server, logs out and initialises the SDK on a fresh
 * activity. The Callback1 cb then puts either a UserInfo or a failure string into results. The
 * await helpers also advance the main looper's clock, and form fills the three fields of the
 * current dialog and presses confirm.
 */
package com.allemex.cygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.androidkpsg.R;
import com.androidkpsg.TestSupport;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CyggLoginTest {
    /**
     * Static, so it keeps counting across tests. Usernames "login1000", "login1001" and so on
     * never repeat on the server, which stays up for the whole JVM.
     */
    private static int n = 1000;
    private final List<Object> results = new ArrayList<>();
    private final CyggSDK sdk = CyggSDK.getInstance();
    private final Callback1<UserInfo> cb = new Callback1<UserInfo>() {
        @Override
        public void success(UserInfo user) {
            results.add(user);
        }

        @Override
        public void failed(String msg) {
            results.add(msg);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server on first use. Its return value is not needed here.
        TestSupport.server();
        LoginDelegate.getInstance().setCurrentUser(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.initializeSdk(activity, new Callback() {
            @Override
            public void success() {
                results.add("init");
            }

            @Override
            public void failed(String msg) {
                results.add(msg);
            }
        });
        // remove returns true only once "init" is there, so the wait also takes the marker out and
        // each test starts with an empty results list.
        await(() -> results.remove("init"));
    }

    /** Runs the main looper, its clock too (the login view waits before it acts). */
    private static void await(Callable<Boolean> cond) throws Exception {
        TestSupport.idleUntil(() -> {
            // Each pass moves the clock 500 ms, so delayed posts from the login view run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return cond.call();
        });
    }

    private void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private UserInfo user() throws Exception {
        await(() -> !results.isEmpty());
        // If a failure message came first, the cast throws and the test fails at this point.
        return (UserInfo) results.remove(0);
    }

    private View v(int id) {
        // Always looks in the newest dialog, so after a click opens another screen, lookups go to
        // that one.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    /**
     * Pass "" as confirm on screens that have no confirmation field in use. The text is still set
     * on whatever view has that id.
     */
    private void form(String name, String password, String confirm) {
        ((EditText) v(R.id.et_enter_account)).setText(name);
        ((EditText) v(R.id.et_enter_password)).setText(password);
        ((EditText) v(R.id.et_confirm_password)).setText(confirm);
        click(R.id.btn_confirm);
    }

    /**
     * Login dialog, then account login, then its register link.
     */
    private void openRegister() {
        sdk.login(cb);
        click(R.id.tv_user_login);
        click(R.id.tv_ask_register);
    }

    private String register() throws Exception {
        String name = "login" + n++;
        openRegister();
        form(name, "pass123", "pass123");
        // Registration also logs the new account in, so its user comes back through cb.
        assertEquals(name, user().getUsername());
        return name;
    }

    @Test
    public void accountLoginRefusesWrongPassword() throws Exception {
        String name = register();
        sdk.login(cb);
        click(R.id.iv_select_user);
        // Choosing the saved account fills in the name of the account registered above.
        assertEquals(name, ((EditText) v(R.id.et_enter_account)).getText().toString());
        form(name, "wrong12", "");
        // A wrong password is reported as a toast, not through cb, so results stays empty.
        awaitToast("帳號或密碼錯誤");
        form(name, "pass123", "");
        UserInfo user = user();
        assertEquals(name, user.getUsername());
        // 0 is the type of an account user, 1 of a tourist and 2 of a Facebook user in these
        // tests.
        assertEquals(0, user.getType());
    }

    @Test
    public void registerChecksFormThenName() throws Exception {
        String name = "login" + n++;
        openRegister();
        form(name, "pass123", "pass124");
        // Checked without waiting, so the mismatch is caught on the device before any request.
        assertEquals(activity.getString(R.string.gcc_password_mismatch), ShadowToast.getTextOfLatestToast());
        form(name, "pass123", "pass123");
        assertEquals(name, user().getUsername());
        openRegister();
        form(name, "pass123", "pass123");
        // The same name a second time is refused, with this toast.
        awaitToast("帳號已被使用");
    }

    @Test
    public void touristLoginFindsTheSameTourist() throws Exception {
        sdk.login(cb);
        click(R.id.tv_tourist_login);
        UserInfo first = user();
        assertEquals(1, first.getType());
        // A tourist can still be bound to an account.
        assertTrue(first.isCanBind());
        sdk.login(cb);
        click(R.id.iv_select_tourist);
        // The second tourist login gets the same uid as the first.
        assertEquals(first.getUid(), user().getUid());
        sdk.login(cb);
        click(R.id.iv_select_user);
        // Only a tourist has logged in during this test, so the account field starts empty.
        assertEquals("", ((EditText) v(R.id.et_enter_account)).getText().toString());
    }

    @Test
    public void facebookLogin() throws Exception {
        sdk.login(cb);
        click(R.id.tv_facebook_login);
        // No Facebook sign-in is queued yet, so the first try ends in this toast.
        assertEquals("Facebook is not available", ShadowToast.getTextOfLatestToast());
        // Queues the user and token that the next Facebook sign-in returns.
        LoginManager.signInNext("fb4242", "token");
        click(R.id.iv_select_facebook);
        UserInfo user = user();
        assertEquals("fb4242", user.getUsername());
        assertEquals(2, user.getType());
        sdk.help();
        // Binding is offered on the help screen to a Facebook user.
        assertEquals(View.VISIBLE, v(R.id.tv_bind_account).getVisibility());
    }

    @Test
    public void autoLoginFirstAsTouristThenWithSavedLogin() throws Exception {
        // Port 1 refuses connections, so the first auto login fails with a message string.
        Api.setBaseUrl("http://127.0.0.1:1/");
        sdk.autoLogin(cb);
        await(() -> !results.isEmpty());
        Api.setBaseUrl(TestSupport.server().url());
        assertTrue(results.remove(0) instanceof String);
        sdk.autoLogin(cb);
        assertEquals(1, user().getType());
        // The second auto login logs in as a tourist without showing any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        String name = register();
        sdk.autoLogin(cb);
        // After a registration, auto login uses that saved account instead of the tourist.
        assertEquals(name, user().getUsername());
    }

    @Test
    public void changePasswordChecksOldPassword() throws Exception {
        String name = register();
        sdk.changePassword(cb);
        ((EditText) v(R.id.et_enter_old_password)).setText("wrong12");
        // The account name is not needed here. The old password goes into its own field, set just
        // above.
        form("", "newpass1", "newpass1");
        awaitToast("原密碼錯誤");
        ((EditText) v(R.id.et_enter_old_password)).setText("pass123");
        // Same dialog, with only the old password corrected, then confirm again.
        click(R.id.btn_confirm);
        assertEquals(name, user().getUsername());
        sdk.login(cb);
        click(R.id.tv_user_login);
        // Logging in with the new password proves the change reached the server.
        form(name, "newpass1", "");
        assertEquals(name, user().getUsername());
        // from the help screen: a refused change, then back leads to the help screen
        sdk.help();
        // Without this reset, the toast left from the first wrong try would satisfy the awaitToast
        // below straight away.
        ShadowToast.reset();
        click(R.id.tv_helper_change_password);
        ((EditText) v(R.id.et_enter_old_password)).setText("wrong12");
        form("", "newpass2", "newpass2");
        awaitToast("原密碼錯誤");
        click(R.id.iv_login_back);
        // Back from the refused change leads to the help screen, not to the game.
        assertEquals(View.VISIBLE, v(R.id.ly_login_helper).getVisibility());
    }

    @Test
    public void helpShowsEmailAndUpgradesTourist() throws Exception {
        // In a fresh state, auto login makes a tourist, which help then offers to upgrade.
        sdk.autoLogin(cb);
        int uid = user().getUid();
        sdk.help();
        click(R.id.tv_contact_servant);
        assertEquals(View.VISIBLE, v(R.id.fl_helper_email).getVisibility());
        assertEquals(TestSupport.server().csEmail, ((TextView) v(R.id.tv_servant_email)).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.tv_tourist_upgrade).getVisibility());
        click(R.id.tv_tourist_upgrade);
        String name = "login" + n++;
        form(name, "pass123", "pass123");
        // Waits until the current user has turned into an account user, type 0.
        await(() -> LoginDelegate.getInstance().getCurrentUser().getType() == 0);
        UserInfo user = LoginDelegate.getInstance().getCurrentUser();
        assertEquals(name, user.getUsername());
        // The upgrade keeps the tourist's uid and only changes its type and name.
        assertEquals(uid, user.getUid());
        assertFalse(user.isCanBind());
    }
}
