package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderen.Constant;
import com.norderen.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SdkServer;

/**
 * The start (host side only, not a test of the app): starts the stand-in SDK server and CDN, launches
 * MainActivity under Robolectric with Constant.CDN_URL pointed at the stand-in's CDN, lets the hot
 * update and the SDK start run, then plays the game's calls of stubs/game-calls.txt through the
 * Egret stand-in ("name message" a line; "tap TEXT" is the player tapping a text on the screen,
 * "wait N" lets N seconds pass) and prints what the screen shows and what the app sends to the game.
 * Run: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private MainActivity activity;
    private String shown = "";
    private int sent;
    private Object toast;

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(8086);
        Constant.CDN_URL = server.cdnUrl();
        System.out.println("stand-in server " + server.url() + ", CDN " + Constant.CDN_URL);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && (EgretNativeAndroid.last == null || EgretNativeAndroid.last.openedUrl == null); i++) {
            settle(100);
        }
        EgretNativeAndroid engine = EgretNativeAndroid.last;
        System.out.println("game page opened: " + engine.openedUrl);
        for (String line : Files.readAllLines(Paths.get("stubs/game-calls.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.split(" ", 2);
            String arg = call.length > 1 ? call[1] : "";
            System.out.println("> " + line);
            if (call[0].equals("tap")) {
                tap(arg);
            } else if (call[0].equals("wait")) {
                settle(Integer.parseInt(arg) * 1000);
            } else {
                engine.callFromGame(call[0], arg);
            }
            settle(1500);
        }
        server.stop();
    }

    /** Lets time pass on the main looper while the network replies come in, then prints news. */
    private void settle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        collect(root, texts);
        String screen = (dialog != null && dialog.isShowing() ? "dialog: " : "screen: ") + texts;
        if (!screen.equals(shown)) {
            System.out.println("  " + screen);
            shown = screen;
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> toGame = EgretNativeAndroid.last == null ? new ArrayList<String>() : EgretNativeAndroid.last.sentToGame;
        for (; sent < toGame.size(); sent++) {
            System.out.println("  app -> game: " + toGame.get(sent));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View target = find(root, text);
        if (target == null) {
            System.out.println("  nothing shows " + text);
        } else {
            target.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
