/*
 * Robolectric tests for the smaller library parts: the notice dialog, the float-window panel, the
 * progress dialog, the game page, JsonUtil's config parsing and the GET, POST and download
 * requests of JalbetroCommandExecute. Asynchronous callbacks write into the one-slot array got.
 * reply() clears it before a request, and await() waits for it on the main looper and clears it
 * again. The request test uses its own local HttpServer, which echoes the request method as the
 * body.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidkpsg.R;
import com.androidkpsg.TestSupport;
import com.dornebex.common.utils.ProgressDialogUtils;
import com.dornebex.util.SDKSettings;
import com.dornebex.webview.GameWebView;
import com.dornebex.window.BigViewFactory;
import com.dornebex.window.FloatItem;
import com.dornebex.window.NoticeDialog;
import com.jalbetro.utils.task.JalbetroCommandExecute;
import com.jalbetro.utils.task.RequestCallBack;
import com.jalbetro.utils.task.RequestFileCallBack;
import com.norderen.utils.AppUtils;
import com.renrivel.installapk.entity.GoogleBean;
import com.renrivel.installapk.util.JsonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared slot for callback results, null while nothing has arrived.
     */
    private final String[] got = new String[1];

    @Test
    public void noticeShowsOnlyWithAnAddress() {
        // With an empty address, show leaves the dialog closed.
        SDKSettings.gameNoticeUrl = "";
        NoticeDialog dialog = new NoticeDialog.Builder(activity).view(R.layout.sdk_notice_dialog).build();
        dialog.show();
        assertFalse(dialog.isShowing());
        SDKSettings.gameNoticeUrl = "http://127.0.0.1/notice.html";
        // The same dialog object shows once an address is set, and loads that address.
        dialog.show();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.wv_notice);
        assertEquals(SDKSettings.gameNoticeUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bigViewClickHandsOnTheItemsAction() {
        BigViewFactory factory = BigViewFactory.getInstance(activity);
        factory.setItemList(Arrays.asList(new FloatItem("Account"), new FloatItem("Help"), new FloatItem("News")));
        Map<String, String> actions = new HashMap<>();
        actions.put("Help", "open-help");
        // Only "Help" has an action, which is enough for the click below.
        factory.setItemAction(actions);
        factory.setOnItemClickListener(new BigViewFactory.OnItemClickListener() {
            @Override
            public void click(String action) {
                got[0] = action;
            }
        });
        View view = factory.loadViews();
        // Labels are tagged "tv_" plus the item's index, so the third item, "News", is "tv_2".
        assertEquals("News", ((TextView) view.findViewWithTag("tv_2")).getText().toString());
        // Each item's clickable view is tagged with its name, and the click passes on the action
        // mapped to that name.
        view.findViewWithTag("Help").performClick();
        assertEquals("open-help", got[0]);
        // more items than the largest layout holds: the first four show
        factory.setItemList(Arrays.asList(new FloatItem("Account"), new FloatItem("Help"), new FloatItem("News"),
                new FloatItem("FB fans"), new FloatItem("Cha")));
        assertEquals("FB fans", ((TextView) factory.loadViews().findViewWithTag("tv_3")).getText().toString());
    }

    @Test
    public void progressDialogShowsAndDismisses() {
        ProgressDialogUtils.show(activity, "Loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        ProgressDialogUtils.dismiss();
        assertFalse(dialog.isShowing());
        // an activity that ends without dismiss() leaves its dialog behind; the next activity gets its own
        ActivityController<Activity> ended = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialogUtils.show(ended.get(), "Loading");
        Dialog left = ShadowDialog.getLatestDialog();
        // The activity is destroyed while its dialog is still open.
        ended.destroy();
        ProgressDialogUtils.show(activity, "Saving");
        assertTrue(ShadowDialog.getLatestDialog() != left && ShadowDialog.getLatestDialog().isShowing());
        // Closes the second dialog so none stays open.
        ProgressDialogUtils.dismiss();
    }

    @Test
    public void gameWebViewLoadsGameUrlOrItsOwn() {
        // A bean without game_url makes the page load its own address.
        JsonUtil.getIntance().setGoogleBean(new GoogleBean());
        assertEquals("http://h5.example/", loadedUrl());
        GoogleBean bean = new GoogleBean();
        bean.setGame_url("http://game.example/");
        JsonUtil.getIntance().setGoogleBean(bean);
        assertEquals("http://game.example/", loadedUrl());
    }

    private String loadedUrl() {
        // A new GameWebView activity for each call, so it reads the bean set just before.
        GameWebView screen = Robolectric.buildActivity(GameWebView.class).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.web_gameview)).getLastLoadedUrl();
    }

    @Test
    public void jsonBeanOnlyFromRetZero() {
        JsonUtil util = JsonUtil.getIntance();
        // ret 0 carries the real config as a JSON string inside msg. Single quotes are accepted.
        util.getJsonBean("{'ret':0,'msg':\"{'switch':'1','game_switch':'0','game_url':'http://g.example/'}\"}");
        GoogleBean parsed = JsonUtil.googleBean;
        assertEquals("http://g.example/", parsed.getGame_url());
        util.getJsonBean("{'ret':3,'msg':'{}'}");
        // A reply with ret other than 0 still records its ret in code.
        assertEquals(3, JsonUtil.code);
        // The bean is left as it was, the same object as before.
        assertTrue(parsed == JsonUtil.googleBean);
        util.getJsonBean("{'ret':0,'msg':\"{'game_url':'http://other.example/'}\"}");
        // A later ret-0 reply leaves the same object in place too.
        assertTrue(parsed == JsonUtil.googleBean);
    }

    @Test
    public void getPostAndDownloadReachTheCallbacks() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The body echoes the request method, so each reply shows which method arrived.
                byte[] body = ex.getRequestMethod().getBytes();
                // Only "/gone" answers 404, which exercises the non-200 path and its "HTTP 404"
                // message.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JalbetroCommandExecute exec = JalbetroCommandExecute.getInstance();
        try {
            exec.executeGet(activity, url, reply());
            assertEquals("GET", await());
            exec.executePost(activity, url, reply());
            assertEquals("POST", await());
            exec.executeGet(activity, url + "gone", reply());
            assertEquals("HTTP 404", await());
            exec.executeDownload(activity, url, "d.txt", new RequestFileCallBack() {
                @Override
                public void onSuccess(File file) {
                    got[0] = file.getPath() + ":" + AppUtils.readFile(file);
                }

                @Override
                public void onFailed(String msg) {
                    got[0] = msg;
                }
            });
            // The file lands in the activity's files folder and holds "GET", because a download
            // uses GET.
            assertEquals(new File(activity.getFilesDir(), "d.txt") + ":GET", await());
        } finally {
            // Stops the server even when an assertion fails.
            http.stop(0);
        }
    }

    private RequestCallBack reply() {
        // Clears the slot first, so a value left from the previous request is not read as this
        // reply.
        got[0] = null;
        return new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
            }

            @Override
            public void onFailed(String msg) {
                got[0] = msg;
            }
        };
    }

    private String await() throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        String result = got[0];
        // Cleared again, ready for the next request.
        got[0] = null;
        return result;
    }
}
