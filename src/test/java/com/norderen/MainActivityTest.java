/*
 * Starts MainActivity under Robolectric with the CDN address pointed at a local SdkServer, then
 * plays the game's side through the EgretNativeAndroid engine. Tests call engine.callFromGame with
 * a command name and argument, then check the messages collected in engine.sentToGame, the URL the
 * engine opened, the rows the server stored, and the dialogs, toasts, intents, alarms and
 * notifications the app produced. Constant.CDN_URL is static and one test reassigns it, so setUp
 * sets it again before every test. The engine field is only valid after launch, and touristLogin
 * relies on the login dialog being the latest dialog.
 */
package com.norderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.allemex.cygg.mod.login.LoginDelegate;
import com.android.vending.billing.IInAppBillingService;
import com.androidkpsg.R;
import com.androidkpsg.TestSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import stubs.server.SdkServer;

/** MainActivity as the game's script calls it through the Egret stand-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SdkServer server;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Restores the static CDN address that failingCdnShowsRetryButtonAndClickTriesAgain
        // redirects to a missing folder.
        Constant.CDN_URL = server.cdnUrl();
    }

    /** Starts the app; waits until the hot update is over and the engine opened the game. */
    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The engine under test is whichever EgretNativeAndroid was created last, so it has to be
        // read after the activity is built.
        engine = EgretNativeAndroid.last;
        TestSupport.idleUntil(() -> engine.openedUrl != null);
        // Drains main-looper tasks that were posted around the time the URL was opened, so tests
        // start from a settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player taps tourist login in the login dialog; waits for the next "loginSdkSuccess". */
    private void touristLogin() throws Exception {
        // Messages from earlier logins in the same test stay in the list, so only a count above
        // this one means a new login.
        final int logins = sent("loginSdkSuccess ").size();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tourist_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.idleUntil(() -> sent("loginSdkSuccess ").size() > logins);
    }

    private ArrayList<String> sent(String prefix) {
        ArrayList<String> found = new ArrayList<>();
        // Iterates over a copy of the list, so messages added during the scan do not affect the
        // loop.
        for (String message : new ArrayList<>(engine.sentToGame)) {
            if (message.startsWith(prefix)) {
                found.add(message);
            }
        }
        return found;
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 so that a CDN copy and a local copy can be compared as
        // strings.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void hotUpdateDownloadsOnlyChangedFilesThenCopiesManifestAndVersion() throws Exception {
        // The activity is built without launch because the test first waits for the update files
        // and checks the progress bar.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final File dir = new File(Constant.PreloadPath + "http/127.0.0.1#0A8086/fanti/1.0/");
        final File cdn = new File(server.cdnDir, "fanti/1.0/");
        // The update counts as finished once the local filelist exists and its content equals the
        // CDN copy.
        TestSupport.idleUntil(() -> new File(dir, "resource/filelist.json").exists()
                && read(new File(cdn, "resource/filelist.json")).equals(read(new File(dir, "resource/filelist.json"))));
        ImageView bar = activity.findViewById(R.id.imageViewBar);
        // 10000 is the top of the Drawable level range, so the progress bar is full.
        assertEquals(10000, bar.getDrawable().getLevel());
        engine = EgretNativeAndroid.last;
        TestSupport.idleUntil(() -> engine.openedUrl != null);
        // Changed files and the manifest are copied with content identical to the CDN.
        for (String name : new String[]{"js/extra.min.js", "resource/assets/b.json", "resource/assets/c.json", "manifest.json"}) {
            assertEquals(name, read(new File(cdn, name)), read(new File(dir, name)));
        }
        // Unchanged files are not fetched, and nothing is written at the "../x.js" path outside
        // the version folder.
        for (String name : new String[]{"js/main.min.js", "resource/assets/a.json", "../x.js"}) {
            assertFalse(name, new File(dir, name).exists());
        }
        // the next start compares with the copies in the preload folder and keeps the uuid
        String uuid = engine.openedUrl.substring(engine.openedUrl.indexOf("&uuid="));
        // Deleting a downloaded file makes any re-download visible, and it stays absent after the
        // second start.
        assertTrue(new File(dir, "js/extra.min.js").delete());
        launch();
        assertFalse(new File(dir, "js/extra.min.js").exists());
        assertTrue(engine.openedUrl.endsWith(uuid));
    }

    @Test
    public void failingCdnShowsRetryButtonAndClickTriesAgain() throws Exception {
        // A path that the server does not serve makes the update fail.
        Constant.CDN_URL = server.url() + "missing/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Button retry = activity.findViewById(R.id.upd_btn);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("更新失败，请重试...", ((TextView) activity.findViewById(R.id.updlable)).getText().toString());
        // The good address is restored before the click, so the retry can succeed and the engine
        // opens the game.
        Constant.CDN_URL = server.cdnUrl();
        retry.performClick();
        // The click hides the retry button at once, before any download work runs.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        TestSupport.idleUntil(() -> EgretNativeAndroid.last.openedUrl != null);
    }

    @Test
    public void initOpensGameAddressWithUuidAndShowsLoadingImage() throws Exception {
        launch();
        // The uuid saved in the "cache" preferences must be the one appended to the game URL.
        String uuid = activity.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("uuid", null);
        assertTrue(engine.openedUrl.startsWith(server.cdnUrl() + "androidFanti.html?v="));
        assertTrue(engine.openedUrl.endsWith("&uuid=" + uuid));
        // The engine's root layout is placed as the first child of the activity's content view.
        assertSame(engine.getRootFrameLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(((ImageView) engine.getRootFrameLayout().getChildAt(0)).getDrawable());
        assertEquals(Constant.PreloadPath, engine.config.preloadPath);
        // A second activity started with an unknown appId must end in the init-failure toast.
        server.appId = "nobody";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.idleUntil(() -> "初始化失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.appId = "1001";
        }
    }

    @Test
    public void androidLoginSendsUserToGameLogsOutFirstAndShowsFailure() throws Exception {
        launch();
        // androidLogin from the game opens the login dialog that touristLogin taps.
        engine.callFromGame("androidLogin", "");
        touristLogin();
        String uid = String.valueOf(LoginDelegate.getInstance().getCurrentUser().getUid());
        // The uid is sent to the game as a JSON string value inside the loginSdkSuccess message.
        assertTrue(sent("loginSdkSuccess ").get(0).contains("\"uid\":\"" + uid + "\""));
        // Calling androidLogin while a user is logged in clears the current user before the dialog
        // shows.
        engine.callFromGame("androidLogin", "");
        assertNull(LoginDelegate.getInstance().getCurrentUser());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_facebook_login).performClick();
        TestSupport.idleUntil(() -> "Facebook is not available".equals(ShadowToast.getTextOfLatestToast()));
        // The tourist login still works after the failed Facebook attempt in the same dialog.
        touristLogin();
        engine.callFromGame("logout", "");
        assertNull(LoginDelegate.getInstance().getCurrentUser());
    }

    @Test
    public void payEndsWithPayResultWhenPaidAndToastWhenUnpaid() throws Exception {
        launch();
        engine.callFromGame("androidLogin", "");
        touristLogin();
        String order = "{\"productId\":\"gem_60\",\"product_name\":\"60 gems\",\"role_id\":\"r1\",\"role_name\":\"Hero\","
                + "\"role_level\":\"3\",\"server_id\":\"1\",\"server_name\":\"S1\",\"cp_order_id\":\"g-1\",\"pay_money\":\"0.99\"}";
        engine.callFromGame("pay", order);
        // With no purchase prepared, the first pay ends only in a toast that starts with
        // "code=1,msg=".
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("code=1,msg="));
        // This makes the billing service's next purchase succeed and produce a purchase-screen
        // reply.
        IInAppBillingService.Stub.payNextPurchase();
        engine.callFromGame("pay", order);
        final Intent[] reply = new Intent[1];
        // The reply is stored from inside the lambda through a one-element array, and the wait
        // ends once a reply exists.
        TestSupport.idleUntil(() -> (reply[0] = IInAppBillingService.Stub.takeScreenReply()) != null);
        // Feeds the reply back as the result for request code 9999. After that the game must
        // receive "payResult 0".
        shadowOf(activity).callOnActivityResult(9999, Activity.RESULT_OK, reply[0]);
        TestSupport.idleUntil(() -> engine.sentToGame.contains("payResult 0"));
    }

    @Test
    public void uploadRoleReachesServer() throws Exception {
        launch();
        engine.callFromGame("androidLogin", "");
        touristLogin();
        final String uid = String.valueOf(LoginDelegate.getInstance().getCurrentUser().getUid());
        // The game sends roleid and roleLevel, and the server stores them as roleId and roleLevel,
        // together with the logged-in user's uid as userId.
        engine.callFromGame("uploadRole", "{\"server_id\":\"s9\",\"roleid\":\"r-up\",\"roleLevel\":\"12\",\"updateRoleType\":\"1\"}");
        TestSupport.idleUntil(() -> {
            for (Map<String, String> role : new ArrayList<>(server.roles)) {
                // The check returns on the first row with this role id and user, so that row alone
                // decides whether server and level match.
                if ("r-up".equals(role.get("roleId")) && uid.equals(role.get("userId"))) {
                    return "s9".equals(role.get("serverId")) && "12".equals(role.get("roleLevel"));
                }
            }
            return false;
        });
    }

    @Test
    public void showCustomerServiceOpensHelpWithServiceEmail() throws Exception {
        launch();
        engine.callFromGame("showCustomerService", "");
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(server.csEmail, ((TextView) help.findViewById(R.id.tv_servant_email)).getText().toString());
        // The root background's color and the label's text color must reach a contrast ratio of at
        // least 4.5.
        int background = ((GradientDrawable) help.findViewById(R.id.ly_root).getBackground()).getColor().getDefaultColor();
        int text = ((TextView) help.findViewById(R.id.tv_contact_servant)).getCurrentTextColor();
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    @Test
    public void gameCallsClipboardSendToNativeAndHideLoadPage() throws Exception {
        launch();
        engine.callFromGame("copyToClipboard", "invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        engine.callFromGame("sendToNative", "hello");
        // The game's sendToNative text is echoed back to the game through sendToJS with a fixed
        // prefix.
        assertTrue(engine.sentToGame.contains("sendToJS Native get message: hello"));
        engine.callFromGame("hideLoadPage", "");
        // hideLoadPage removes the loading image, leaving the engine's root layout with no
        // children.
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void alarmsAreArmedCancelledPostedInBackgroundAndRearmedAfterBoot() throws Exception {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Arms alarms 7, 8 and 9, each due in 60 seconds. Deleting 9 then leaves two.
        for (int id = 7; id <= 9; id++) {
            engine.callFromGame("androidSetAlarmNotif", "{\"notifId\":" + id + ",\"afterSeconds\":60,\"notifTitle\":\"Energy\",\"notifContent\":\"full, go\"}");
        }
        engine.callFromGame("androidDelAlarmNotif", "{\"notifId\":9}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // a reboot loses the armed alarms; the boot broadcast arms the stored ones again
        for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // The alarms are cancelled directly on AlarmManager, so the app's own stored list of
            // alarms is left intact.
            am.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // in the foreground a due alarm shows nothing; in the background it posts under its id
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
        // With no running processes listed, the app no longer counts as being in the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        ScheduledAlarm last = alarms.getScheduledAlarms().get(0);
        // The notification id travels in the alarm intent's "id" extra. -1 is returned only if
        // that extra is absent.
        int id = shadowOf(last.operation).getSavedIntent().getIntExtra("id", -1);
        // an app icon that is no bitmap (adaptive or vector)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.icon = R.drawable.shp_round_10dp;
        // Invalid image data is no longer accepted, so decoding this icon as a bitmap fails and
        // posting must still succeed.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        alarms.fireAlarm(last);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification text comes from notifContent in the game's JSON.
        assertEquals("full, go", shadowOf(shown.getNotification(id)).getContentText().toString());
        engine.callFromGame("androidDelAlarmNotif", "{\"notifId\":" + id + "}");
        // Deleting an alarm by id also removes a notification already shown under that id.
        assertNull(shown.getNotification(id));
        engine.callFromGame("androidSetAlarmNotif", "{\"notifId\":10,\"afterSeconds\":60,\"notifTitle\":\"a\",\"notifContent\":\"b\"}");
        engine.callFromGame("androidSetAlarmNotif", "{\"notifId\":11,\"afterSeconds\":60,\"notifTitle\":\"a\",\"notifContent\":\"b\"}");
        engine.callFromGame("androidDelAllAlarmNotif", "");
        // androidDelAllAlarmNotif cancels every armed alarm, including the ones left from earlier
        // in this test.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void goFbHomePageOpensFanPage() throws Exception {
        launch();
        engine.callFromGame("goFbHomePage", "");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The fan page address comes from the fb_home_page string resource and is opened with
        // ACTION_VIEW.
        assertEquals(activity.getString(R.string.fb_home_page), open.getDataString());
    }

    @Test
    public void originalShareImageWritesImageBeforeChooserSendsIt() throws Exception {
        launch();
        engine.callFromGame("originalShareImage", "https://kpsg.example/invite?c=42");
        // The QR image file must already hold data when the chooser has started.
        assertTrue(new File(Constant.BackUpPath, "shareQrInfo.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent wrapped in the chooser carries a stream list whose first entry is set.
        assertNotNull(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void backKeyShowsExitDialogThatCancelCloses() throws Exception {
        launch();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        WindowManager.LayoutParams size = exit.getWindow().getAttributes();
        View content = (View) exit.findViewById(R.id.tv_exit_msg).getParent();
        // Measuring with an unspecified size gives the content's natural size, which must fit
        // inside the window's width and height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(exit.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(content.getMeasuredWidth() <= size.width && content.getMeasuredHeight() <= size.height);
        exit.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(exit.isShowing());
    }
}
