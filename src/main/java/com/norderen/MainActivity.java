/*
 * Runs a hot-update step before the embedded game starts, then starts the SDK and the Egret
 * runtime and bridges calls from the page to native code. onCreate shows a progress-bar layout.
 * When Constant.needPrevLoad is set, it fetches a remote manifest and version file and compares
 * them with the copies in the preload directory or in the bundled assets. Each new or changed file
 * is then downloaded in order, each request on its own thread. When nothing is queued, or the
 * queue is finished, initSDK starts the SDK; its success callback configures the runtime,
 * registers the page-callable interfaces and loads the index page. Download progress, the SDK
 * instance and the login identity live in fields shared by all these callbacks.
 */
package com.norderen;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.google.gson.Gson;
import com.norderen.broadcast.LocalNotificationManager;
import com.norderen.constants.PayConst;
import com.norderen.constants.SetAlarmNotifConst;
import com.norderen.constants.UploadRoleConst;
import com.norderen.utils.AppUtils;
import com.dornebex.util.ResourceUtil;
import com.norderen.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 *入口Activity
 ***/
public class MainActivity extends Activity {
    private final String TAG =MainActivity.class.getSimpleName();
    static String formId;
    private TextView textView;
    private ImageView imageView;
    private ImageView splashImageView;
    private EgretNativeAndroid nativeAndroid;
    private SDKEntry sdk;
    /**
     * Filled by a successful SDK login with code 0 and read by the pay and uploadRole interfaces;
     * it stays empty until then.
     */
    private String uid="";
    private String uname="";
    private String ext="";
    /**
     * Set on the UI thread as soon as initSDK runs, before the SDK answers; the lifecycle methods
     * that check it leave sdk alone until then, because sdk is assigned in the same runnable.
     */
    private boolean sdkInitKey=false;

    /**
     * Shared by every file of the update and incremented once per failed attempt in doTempFailed.
     * Only onDownloadClicked clears it, so the third failure since start, or since the last retry
     * click, ends automatic retries.
     */
    private int normalSerFailedTimes = 0; // CDN资源请求失败次数
    private boolean downFailed = false; //是否下载失败
    private int failedType = 0; // 标记下载失败的测类型(40-游戏入口文件下载或者更新失败 10-版本文件下载或者更新失败 30-游戏资源更新失败)
    /**
     * Set when the version comparison queues at least one file; onPatchFinished then copies the
     * new version file into the preload mirror.
     */
    private boolean ncVersion = false;
    /**
     * Set when the manifest comparison queues at least one file; onPatchFinished then copies the
     * new manifest into the preload mirror.
     */
    private boolean ncManifest = false;
    /**
     * Position in downloadList of the last file that finished; a retry after a resource failure
     * resumes two entries before it.
     */
    private int index = 0;
    private boolean isOver = false;
    /**
     * Version map used as the local side of the comparison: the copy in the preload mirror when
     * present, otherwise the bundled asset.
     */
    private JSONObject updVer = null; // 资源版本文件
    /**
     * Holds paths relative to the CDN base. Manifest entries are added first, then changed version
     * entries, and downloads follow list order strictly.
     */
    List<String> downloadList = new ArrayList<>(); // 需要下载的资源列表
    Map<String, String> newVerMap = null; // 需要下载的资源版本列表
    private TextView label  = null;
    private Button updateBtn = null;
    private String idfa = "";

    static private String getFileDirByUrl(String url) {// 如果url包含（://） 替换成 / 得到url 最后一个/之前的字符串作为字符串返回
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Resolves both the mirror directory and the directory plus name to canonical paths. The name
     * is accepted only if it resolves strictly inside the mirror, so an entry such as ../x that
     * climbs out is rejected, as is one that resolves to the mirror itself. An IOException while
     * resolving also rejects the name.
     */
    static private boolean isInPreloadDir(String name) {
        String baseDir = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL);
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(baseDir + name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before anything else because onPause and onResume call the runtime no matter
        // whether the SDK has started.
        nativeAndroid = new EgretNativeAndroid(this);

        // The layout and its views are looked up by resource name; the bar image must hold a
        // ClipDrawable or the cast below throws.
        setContentView(ResourceUtil.getLayoutId(this, "barview"));

        ImageView iv = findViewById(ResourceUtil.getId(this, "imageViewBar"));
        clipDrawable = (ClipDrawable) iv.getDrawable();

        label = findViewById(ResourceUtil.getId(this, "updlable"));
        updateText("正在检测更新...");

        updateBtn = findViewById(ResourceUtil.getId(this, "upd_btn"));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });

        // The preload and backup directories must be set before startGame, because every download
        // and comparison path is built from them.
        String path = getCachePath(this);
        Constant.PreloadPath = path + "/upd/";
        Constant.BackUpPath = path + "/backup/";
        // Must run before initSDK, which appends idfa to the index page URL.
        generateUUID();
        startGame();
    }
    /**
     * 生成UUID,同时保存到本地
     */
    public void generateUUID(){
        // The id lives in the private preferences file cache under key uuid, and the default
        // noUUID marks a first run. In that case a random UUID is saved with apply, which writes
        // asynchronously, and is used at once.
        SharedPreferences sharedPreferences = getSharedPreferences("cache", Context.MODE_PRIVATE);
        String SDidfa =  sharedPreferences.getString("uuid", "noUUID");
        if(SDidfa=="noUUID"){
            UUID uuid = UUID.randomUUID();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uuid",String.valueOf(uuid));
            editor.apply();
            idfa = String.valueOf(uuid);
            System.out.println("beforeTopic1:"+idfa);
        }else{
            idfa = SDidfa;
            System.out.println("beforeTopic2:"+idfa);
        }
    }

    /**
     * 开启游戏 判断是否需要预加载
     */
    public void startGame() {
        // Without preloading, the update step is skipped and the SDK starts straight away.
        if (Constant.needPrevLoad) {
            preloadGame();
        }
        else {
            initSDK();
        }
    }
    public String getCachePath(Context context) {
        String cachePath = null;
        // Uses the external cache when storage is mounted or built in; otherwise the app's
        // internal cache.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }
    public void onDownloadClicked() {
        // The button is hidden while a download runs; doTempFailed shows it again after the third
        // failure.
        updateBtnState(View.INVISIBLE);
        // After a failure, the manifest and version steps restart from their own request, while a
        // resource failure resumes inside the queue.
        if (downFailed) {
            downFailed = false;
            // Clearing the shared counter grants three fresh attempts.
            normalSerFailedTimes = 0;
            updateText("正在更新...");

            switch (failedType) {
                case Constant.MANIFEST:
                    requestFile(Constant.NAME_MANIFEST, Constant.MANIFEST, 0);
                    break;
                case Constant.VER:
                    requestFile(Constant.NAME_VER, Constant.VER, 0);
                    break;
                default:
                    // 这是加载资源列表的时候失败了，从index前两个开始重新加载
                    if (index == 0) {
                        index = 0;
                    }
                    // Going two entries back re-fetches recently finished files. For example,
                    // index 5 restarts at 3, and index 0 or 1 clamps to 0.
                    int i = index - 2;
                    if (i < 0) {
                        i = 0;
                    }
                    requestFile(downloadList.get(i), Constant.RES, i);
                    break;
            }
        } else {
            // With no recorded failure, the queue restarts from its first entry.
            if (downloadList != null) {
                requestFile(downloadList.get(0), Constant.RES, 0);
            }
        }


    }
    private void preloadGame() {
        // The manifest comes first. Its handler requests the version file, and resource downloads
        // begin only after both comparisons.
        requestFile(Constant.NAME_MANIFEST, Constant.MANIFEST, 0);
    }

    public void requestFile(String url, int type, int index) {
        downloadGameRes(url, index, type);
    }
    //下载游戏资源
    private void downloadGameRes(String url, int index, int type) {
        // Each request carries a random v query value so that caches return fresh content.
        final String loadUrl = checkFinalUrl(url, false, type);
        String localPath = null;
        // Resources go straight into the preload mirror, while the manifest and version files go
        // to the backup directory. The copies used for comparison are therefore replaced only
        // after every resource has arrived.
        switch (type) {
            case Constant.RES:
                localPath = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + url;
                break;
            case Constant.MANIFEST:
                localPath = Constant.BackUpPath + Constant.NAME_MANIFEST;
                break;
            case Constant.VER:
                localPath = Constant.BackUpPath + Constant.NAME_VER;
                break;
        }

        final File file = new File(localPath);
        // Each request gets a new thread, and the success handler starts the next request from
        // that thread, so files are fetched one at a time in list order.
        Runnable runnable = new Runnable(){
            public void run() {

                HttpURLConnection conn = null;
                InputStream inStream = null;
                FileOutputStream fos = null;
                try {
                    URL requestUrl = new URL(loadUrl);
                    conn = (HttpURLConnection) requestUrl.openConnection();
                    // A connection that can't open within 10 seconds throws and is handled below
                    // as one failed attempt.
                    conn.setConnectTimeout(10*1000);
                    int code = conn.getResponseCode();
                    Log.i(TAG, "code  :" + code);
                    // Any status other than 200 counts as a failed attempt and takes the retry
                    // path.
                    if (code == HttpURLConnection.HTTP_OK){
                        inStream = conn.getInputStream();
                        AppUtils.createFile(file.getPath());
                        fos = new FileOutputStream(file);
                        byte[] bt = new byte[4 * 1024];
                        int len = 0;
                        while ((len = inStream.read(bt)) != -1) {
                            fos.write(bt, 0, len);
                        }

                        // The handlers run inside this try, before the finally block closes the
                        // streams. An exception from a handler, or from the next step it starts,
                        // is caught below and counted as a failure of this file.
                        switch (type) {
                            case Constant.VER:
                                onFileVersionDownloaded(file);
                                break;
                            case Constant.MANIFEST:
                                onFileManifestDownloaded(file);
                                break;
                            default:
                                onSingleFileDownloaded(index);
                                break;
                        }
                    } else {
                        doTempFailed(type, index, url);
                    }

                } catch (Exception e) {
                    doTempFailed(type, index, url);
                    e.printStackTrace();
                } finally {
                    // Errors while closing are only printed and don't change the result of the
                    // download.
                    try {
                        if (fos != null){
                            fos.close();
                        }
                        if (inStream != null){
                            inStream.close();
                        }
                        if (conn != null){
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Moves the bar, records the finished position, then continues the queue.
     */
    private void onSingleFileDownloaded(int index) {
        updateProgress(getCurPercent(index));
        this.index = index;
        onUpdateActionEnd();
    }

    private void onUpdateActionEnd() {
        // When the finished index is the last entry, the queue is done; otherwise the next entry
        // is requested together with its own position.
        if (index + 1  >= downloadList.size()) {
            isOver = true;
            checkFile();
            return;
        }
        int next = index + 1;
        requestFile(downloadList.get(next), Constant.RES, next);
    }

    private void checkFile() {
        if (isOver) {
            // The finish step runs on a Timer thread after 500 ms, and the task cancels its own
            // timer so that the one-shot thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onPatchFinished();
                    timer.cancel();
                }
            },500);
        }
    }
    private void onPatchFinished() { // 更新完成后，拷贝资源文件
        // The new manifest and version files are copied into the mirror only now, after all
        // resources are in place, so the next launch compares against them. A file that queued
        // nothing keeps its old copy.
        if (ncManifest) {
            AppUtils.copyFile(Constant.BackUpPath + Constant.NAME_MANIFEST, // 备份目录资源文件
                    Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST);
        }

        if (ncVersion) {
            AppUtils.copyFile(Constant.BackUpPath + Constant.NAME_VER, // 备份目录版本文件
                    Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER);
        }

        initSDK();
    }




//设置数据
ClipDrawable clipDrawable=null;
    /**
     * Takes a percentage. ClipDrawable levels run from 0 to 10000, so 37 becomes level 3700 and
     * 100 reveals the whole bar. The change is posted to the UI thread because download threads
     * call this method.
     */
    private void updateProgress(final int num){
        runUiThread(new Runnable() {
            @Override
            public void run() {
                clipDrawable.setLevel(num*100);
            }
        });
    }
/**
 * Adds a splash image and a text view over the runtime's root layout, creating each view only
 * once; instanceof is false for null, so these checks act as null checks. The image is decoded
 * from a bundled asset and stretched with FIT_XY, and a missing or unreadable asset is only
 * logged. The page's hideLoadPage call removes both views.
 */
public void showLoading(){
    runOnUiThread(new Runnable() {
        @Override
        public void run(){
            if (!(imageView instanceof ImageView)) {
                imageView = new ImageView(MainActivity.this);
                nativeAndroid.getRootFrameLayout().addView(imageView);
            }
            if (!(textView instanceof TextView)) {
                textView = new TextView(MainActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setTextColor(Color.rgb(47, 79, 79));
                nativeAndroid.getRootFrameLayout().addView(textView);
            }
            try (InputStream in = getAssets().open("kkk_res/kkk_loading.jpg")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            catch (Exception e){
                Log.i(TAG,e.toString());
            }
        }
    });
}
    //设置数据
    private int getCurPercent(int index) {
        // The integer division happens before Math.floor, so the floor changes nothing. With 8
        // files, finishing index 2 gives (3*100)/8 = 37, and the last index gives 100; an empty
        // list gives 0.
        int per = 0;
        if (downloadList != null && downloadList.size() > 0) {
            per=(int)Math.floor((index + 1) * 100 / downloadList.size());
        }

        return per;
    }



    /**
     * Runs on the download thread. It collects the entries of the remote initial and game arrays
     * and builds the set of names from the local manifest: the preload copy when it exists,
     * otherwise the bundled game asset. Each remote name missing from that set and lying inside
     * the mirror is queued and sets ncManifest. Names already listed locally are not queued here
     * even if their content changed; the version file covers that. The version file is requested
     * last.
     */
    private void onFileManifestDownloaded(File dir) {
        if(dir == null) {
            onDownloadFailed(Constant.MANIFEST);
            return;
        }

        JSONObject JsonObject = AppUtils.getJsonByStr(AppUtils.readFile(dir));
        JSONArray array = AppUtils.getJsonArrayData("initial", JsonObject);
        JSONArray arraycode= AppUtils.getJsonArrayData("game", JsonObject);
        List<String> netFiles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                Object item = array.get(i);
                netFiles.add(item.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < arraycode.length(); i++) {
            try {
                Object item = arraycode.get(i);
                netFiles.add(item.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject manifestJSON = AppUtils.getJsonByStr(AppUtils.readFileOrAsset(this, "game/" + Constant.NAME_MANIFEST));// 本地manifest 文件内容

        String dir1 = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST;
        JSONObject sdManifest = null;
        if (AppUtils.isFileExistCfg(this, dir1, 2)) { // 检查本地SD卡
            sdManifest = AppUtils.getJsonByStr(AppUtils.readFileOrAsset(this, dir1));
        }
        if (sdManifest != null) {
            manifestJSON = sdManifest;
        }

        JSONArray jsonArrayIni = AppUtils.getJsonArrayData("initial", manifestJSON);
        JSONArray jsonArrayGame = AppUtils.getJsonArrayData("game", manifestJSON);
        Map<String, String> oldFiles = new HashMap<>();
        for (int i = 0; i < jsonArrayIni.length(); i++) {
            try {
                Object item = jsonArrayIni.get(i);
                oldFiles.put(item.toString(), item.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < jsonArrayGame.length(); i++) {
            try {
                Object item = jsonArrayGame.get(i);
                oldFiles.put(item.toString(), item.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < netFiles.size(); i++) {
            String tmp = netFiles.get(i);
            // The map serves as a set; a null lookup means the name is new.
            if (oldFiles.get(tmp) == null) {
                if (!isInPreloadDir(tmp)) {
                    Log.w(TAG, "skip file outside preload dir: " + tmp);
                    continue;
                }
                ncManifest = true;
                downloadList.add(tmp);
            }
        }

        requestFile(Constant.NAME_VER, Constant.VER, 0);
    }

    /**
     * Parses the remote version file into newVerMap and loads the local map, preferring the
     * preload copy over the bundled asset. Then it queues, with a resource/ prefix, each key whose
     * value differs or is absent locally. Keys containing /config.json are never queued. If
     * anything is queued, downloading starts at index 0; otherwise the SDK starts with no
     * download.
     */
    private void onFileVersionDownloaded(File dir) {

        if (dir == null) {
            onDownloadFailed(Constant.MANIFEST);
            return;
        }

        JSONObject jsnNew = AppUtils.getJsonByStr(AppUtils.readFile(dir));
        newVerMap = new HashMap<>();
        Iterator it = jsnNew.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            try {
                String value = jsnNew.getString(key);
                newVerMap.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject jsnOld = AppUtils.getJsonByStr(AppUtils.readFileOrAsset(this, "game/" + Constant.NAME_VER)); // 本地版本文件

        String dir1 = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER;
        if (AppUtils.isFileExistCfg(this, dir1, 2)) { // 检查本地SD卡
            updVer = AppUtils.getJsonByStr(AppUtils.readFileOrAsset(this, dir1));
        }

        if (updVer == null) {
            updVer = jsnOld; //本地版本
        }

        Map<String, String> oldFiles = new HashMap<>();
        it = updVer.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            try {
                String value = updVer.getString(key);
                oldFiles.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Iterator<Map.Entry<String, String>> iter = newVerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String tmp = oldFiles.get(key);
            // A key missing locally yields null, which never equals the value, so new keys are
            // queued too. Example: remote a.png=v2 and local a.png=v1 queues resource/a.png.
            if (!value.equals(tmp)) {
                if (key.lastIndexOf("/config.json") != -1) {
                    continue;
                }

                if (!isInPreloadDir("resource/" + key)) {
                    Log.w(TAG, "skip file outside preload dir: " + key);
                    continue;
                }

                ncVersion = true;
                downloadList.add("resource/" + key);
            }
        }

        if(downloadList.size() > 0) {
            updateText("正在更新...");
            requestFile(downloadList.get(0), Constant.RES, 0);
        } else {
            initSDK();
        }
    }
    /**
     * Retries the same url, type and index at once until the shared counter reaches 3. Then it
     * shows the button and records the type for onDownloadClicked. Example: two failures on one
     * file followed by a success leave the counter at 2, so a single failure on a later file ends
     * retries.
     */
    public void doTempFailed(final int type, final int index, final String url) { // 第三次失败的时候，显示更新按钮
        normalSerFailedTimes++;

        if (normalSerFailedTimes >= 3) {
            updateBtnState(View.VISIBLE);
            onDownloadFailed(type);
        } else {
            requestFile(url, type, index);
        }
    }
    private void onDownloadFailed(int type) {
        // failedType picks the branch that onDownloadClicked retries.
        downFailed = true;
        failedType = type;
        updateText("更新失败，请重试...");
    }
    private void updateText(final String text) {
        // The field is copied into a final local for the posted runnable; download threads call
        // this method, so the text change must go through the UI thread.
        final TextView label = this.label;
        runUiThread(new Runnable() {
            @Override
            public void run() {
                label.setText(text);
            }
        });
    }
    private void updateBtnState(final int state) {
        final Button btn = this.updateBtn;
        runUiThread(new Runnable() {
            @Override
            public void run() {
                btn.setVisibility(state);
            }
        });
    }

    private void runUiThread(Runnable runnable) {
        this.runOnUiThread(runnable);
    }
    /**
     * Version, manifest and resource URLs are built the same way: CDN base, relative path and a
     * random v value. Any other type returns an empty string, which makes new URL throw on the
     * download thread, so it counts as a failed attempt.
     */
    public String checkFinalUrl(String url, boolean ignoreCache, int type) {
        String tempURL = "";
        switch (type) {
            case Constant.VER:
            case Constant.MANIFEST:
               tempURL = Constant.CDN_URL + url + "?v=" + Math.random();
                break;
            case Constant.RES:
               tempURL = Constant.CDN_URL + url + "?v=" + Math.random();
                break;

        }
        return tempURL;
    }

    private void initSDK() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before initSDK completes, so lifecycle events are forwarded from this point
                // even if initialization later fails.
                sdkInitKey=true;
                sdk = SDKEntry.getInstance(MainActivity.this);
                sdk.initSDK(MainActivity.this, false, new InitCallback() {
                    @Override
                    public void onInitSuccess(int i, String s) {
                        System.out.println("onInitSuccess: sdk初始化成功");
                        if (clipDrawable != null) {
                            updateProgress(100);
                        }

                        // Without OpenGL ES 2.0 support, startup stops after the toast and the
                        // progress layout stays on screen.
                        if (!nativeAndroid.checkGlEsVersion()) {
                            Toast.makeText(MainActivity.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        nativeAndroid.config.showFPS = false;
                        nativeAndroid.config.fpsLogTime = 30;
                        nativeAndroid.config.clearCache = false;
                        nativeAndroid.config.loadingTimeout = 0;
                        nativeAndroid.config.disableNativeRender = true;
                        // Pointing preloadPath at the update directory lets the runtime pick up
                        // the files just downloaded.
                        nativeAndroid.config.preloadPath = Constant.PreloadPath;
                        // Interfaces are registered before initialize so the page can call them as
                        // soon as it loads.
                        setExternalInterfaces();
                        MainActivity.this.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The URL adds a random v value, Constant.PARAMETER and the stored
                                // uuid. If initialize fails, the progress layout stays; on success
                                // the runtime's root layout replaces it.
                                if (!nativeAndroid.initialize(Constant.CDN_URL + Constant.INDEX_PAGE + "?v=" + Math.random() + Constant.PARAMETER + "&uuid=" +idfa )) {
                                    return;
                                }
                                MainActivity.this.setContentView(nativeAndroid.getRootFrameLayout());
                            }
                        });

                        // The splash overlay stays on the runtime layout until the page calls
                        // hideLoadPage.
                        showLoading();
                        setSDKLogoutListener();

                    }
                    @Override
                    public void onInitFailed(int i, String s) {
                        Toast.makeText(MainActivity.this,"初始化失败！", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onInitError(String s) {
                        Toast.makeText(MainActivity.this,"初始化错误！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
   //登陆方法
   private void sdkLogin() {
       // An existing session is logged out first, but the logout callbacks are empty and login is
       // requested without waiting for them.
       if (sdk.isLogined) {
           sdk.logOut(MainActivity.this, new LogoutCallback() {
               @Override
               public void onLogoutSuccess() {

               }

               @Override
               public void onLogoutFailed() {

               }
           });
       }

       sdk.login(MainActivity.this, new LoginCallback() {
           @Override
           public void onLoginSuccess(int i, final LoginResult result) {
               Log.i(TAG, "onLoginSuccess:  code = " + i);

               // Only code 0 stores the identity and passes the whole result, serialized by Gson,
               // to the page's loginSdkSuccess handler; other codes are only logged.
               if(i ==0){
                   uid= result.getUid();
                   uname = result.getUname();
                   String jsonStr = new Gson().toJson(result);
                   nativeAndroid.callExternalInterface("loginSdkSuccess",jsonStr);
                   Log.i("登陆返回信息：",jsonStr);
               }

           }

           @Override
           public void onLoginFailed(int i, String s) {
               Toast.makeText(MainActivity.this,"LoginFailed:msg=" + s, Toast.LENGTH_LONG).show();
           }

           @Override
           public void onLoginError(String s) {
               Toast.makeText(MainActivity.this,"LoginError:msg=" + s, Toast.LENGTH_LONG).show();
           }
       });

   }
    private void setSDKLogoutListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This and the lifecycle methods below forward to the SDK only after initSDK has run,
        // because sdk is assigned there.
        if(sdkInitKey){sdk.sdkOnNewIntent(intent);}
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(sdkInitKey) {
            Log.i("SHLog","生命周期2 onStart");
            sdk.sdkOnStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(sdkInitKey) {
            sdk.sdkOnStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(sdkInitKey) {
            sdk.sdkOnRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sdkInitKey) {
            Log.i("SHLog","生命周期2 onPause");
            sdk.sdkOnPause();
        }
        // The runtime is paused and resumed on every such change, whatever the SDK state.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sdkInitKey) {
            Log.i("SHLog","生命周期2 onResume");
            sdk.sdkOnResume();
        }
        nativeAndroid.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(sdkInitKey) {
            sdk.sdkOnWindowFocusChanged(hasFocus);
        }
    }
    /**
     * Self reference that lets the notification interfaces reach the public notification methods
     * below.
     */
    private MainActivity mActivity= this;
    /**
     * Registers each name the page can call. Each callback gets a single string, usually JSON that
     * Gson maps onto a constants class. The callbacks use sdk, so they rely on initSDK; pay and
     * uploadRole also send the uid and uname from the last successful login.
     */
    private void setExternalInterfaces() {

        /**
         * 注册外部接口调用
         */
        nativeAndroid.setExternalInterface("androidSetAlarmNotif", new INativeInterface() {

            @Override
            public void callback(String message) {
                Log.i(TAG, "androidSetAlarmNotif");
                Gson gson = new Gson();
                // notifId identifies the alarm so that androidDelAlarmNotif can cancel it later
                // with the same id.
                SetAlarmNotifConst alarmNotifConst = gson.fromJson(message, SetAlarmNotifConst.class);
                mActivity.SetAlarmNotification(alarmNotifConst.notifId, alarmNotifConst.afterSeconds, alarmNotifConst.notifTitle, alarmNotifConst.notifContent);
            }
        });

        nativeAndroid.setExternalInterface("androidDelAlarmNotif", new INativeInterface() {

            @Override
            public void callback(String message) {
                Log.i(TAG, "delAlarmNotif");
                Gson gson = new Gson();
                // Only notifId is read from the message.
                SetAlarmNotifConst alarmNotifConst = gson.fromJson(message, SetAlarmNotifConst.class);
                mActivity.CancelLocalNotification(alarmNotifConst.notifId);
            }
        });

        nativeAndroid.setExternalInterface("androidDelAllAlarmNotif", new INativeInterface() {

            @Override
            public void callback(String message) {
                Log.i(TAG, "delAllAlarmNotif");
                mActivity.CancelAllLocalNotification();
            }
        });

        nativeAndroid.setExternalInterface("sendToNative", new INativeInterface() {

            @Override
            public void callback(String message) {
                String callBackMessage = "Native get message: " + message;
                Log.d(TAG, callBackMessage);
                // Sends the message back to the page's sendToJS handler with a fixed prefix.
                nativeAndroid.callExternalInterface("sendToJS", callBackMessage);
            }
        });
        //前往facebook社群的接口
        nativeAndroid.setExternalInterface("goFbHomePage", new INativeInterface() {
            @Override
            public void callback(String s) {
                sdk.goFbHomePage();
            }
        });
        //Facebook分享接口
        nativeAndroid.setExternalInterface("fbShare", new INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });
        nativeAndroid.setExternalInterface("androidLogin", new INativeInterface() {
            @Override
            public void callback(String ver) {
                sdkLogin();
            }
        });
        nativeAndroid.setExternalInterface("logout", new INativeInterface() {
            @Override
            public void callback(String s) {
                System.out.println("调用logout");
                // Both logout callbacks are empty, so the page gets no result from this call.
                sdk.logOut(MainActivity.this, new LogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {

                    }

                    @Override
                    public void onLogoutFailed() {

                    }
                });
            }
        });

        nativeAndroid.setExternalInterface("pay", new INativeInterface() {
            @Override
            public void callback(String message) {
                Gson gson = new Gson();
                // Gson maps the page's JSON onto PayConst. The SDK gets the login uid and uname
                // plus these fields, with cp_order_id sent as game_no.
                PayConst pay = gson.fromJson(message, PayConst.class);
                System.out.println("pay"+pay);
                HashMap<String, Object> payMap = new HashMap<>();
                payMap.put("uid",uid);
                payMap.put("uname", uname);
                payMap.put("role_id", pay.role_id);//角色id
                payMap.put("role_name", pay.role_name);//角色名
                payMap.put("role_level", pay.role_level);//角色等级
                payMap.put("server_id", pay.server_id);//区服id
                payMap.put("server_name", pay.server_name);//区服名
                payMap.put("game_no",pay.cp_order_id); //游戏订单号
                payMap.put("pay_money", pay.pay_money); //支付金额
                payMap.put("order_desc", pay.order_desc);//支付描述
                payMap.put("order_name", pay.order_name);//订单名
                payMap.put("product_name", pay.product_name);//商品名
                payMap.put("productId", pay.productId); //商品id
                payMap.put("ext", pay.ext);
                payMap.put("ext1", pay.ext1);

                sdk.pay(payMap, new PayCallback() {
                    @Override
                    public void onPaySuccess(int i,String s) {
                        // Only success reports back, sending the code as a string to payResult;
                        // failures and errors show a toast instead.
                        nativeAndroid.callExternalInterface("payResult", i + "");
                    }

                    @Override
                    public void onPayFailed(int i, String s) {
                        Toast.makeText(MainActivity.this,"code="+i + ",msg=" + s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPayError(String s) {
                        Toast.makeText(MainActivity.this,"msg=" + s, Toast.LENGTH_LONG).show();
                    }
                }, MainActivity.this);


            }
        });
        nativeAndroid.setExternalInterface("uploadRole", new INativeInterface() {
            @Override
            public void callback(String message) {
                Gson gson = new Gson();
                UploadRoleConst roleConst = gson.fromJson(message, UploadRoleConst.class);
                // Role data from the page is renamed to the keys the SDK receives; uname comes
                // from the last login.
                HashMap<String,String> params = new HashMap<>();
                params.put("type",roleConst.updateRoleType);
                params.put("uname",uname);
                params.put("server_id",roleConst.server_id);
                params.put("server_name",roleConst.server_name);
                params.put("role_id",roleConst.roleid);
                params.put("role_name",roleConst.rolename);
                params.put("level",roleConst.roleLevel);
                params.put("hasGold",roleConst.hasgold);
                params.put("vipLevel",roleConst.roleLevel);
                sdk.submitUserInfo(params);
            }
        });

        nativeAndroid.setExternalInterface("collect",new INativeInterface(){
            @Override
            public void callback(String message) {
                System.out.println("collect："+message);
            }
        });
        nativeAndroid.setExternalInterface("hideLoadPage",new INativeInterface(){
            @Override
            public void callback(String message) {
                System.out.println("hideLoadPage");
                // Removes the splash image and text view that showLoading added.
                nativeAndroid.getRootFrameLayout().removeView(imageView);
                nativeAndroid.getRootFrameLayout().removeView(textView);
            }
        });

        nativeAndroid.setExternalInterface("copyToClipboard", new INativeInterface() {
            @Override
            public void callback(String s) {
                ClipboardManager cmb = (ClipboardManager)   getSystemService(CLIPBOARD_SERVICE);
                // The string is stored as plain text under the label Label.
                cmb.setPrimaryClip(ClipData.newPlainText("Label" , s));
            }
        });

        nativeAndroid.setExternalInterface("showCustomerService", new INativeInterface() {
            @Override
            public void callback(String s) {
                sdk.openCustomerService();
            }
        });

        nativeAndroid.setExternalInterface("originalShareImage", new INativeInterface() {
            @Override
            public void callback(String s) {
                ShareUtil.originalShareImage(MainActivity.this,s);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.sdkOnActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(sdkInitKey) {
            sdk.sdkOnConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onBackPressed() {
        // Before initSDK, the back key closes the runtime directly. After it, the SDK handles
        // exit, and the runtime is closed and the process ended with System.exit only when the
        // callback reports isCustomerDialog true.
        if (sdkInitKey) {
            sdk.exitGame(this, new ExitCallback() {
                @Override
                public void onExit(boolean isCustomerDialog) {
                    if (isCustomerDialog) {
                        nativeAndroid.exitGame();
                        System.exit(0);
                    }
                }
            });
        }
        else {
            nativeAndroid.exitGame();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sdkInitKey) {
            sdk.sdkOnDestroy();
        }
    }

    /**
     * 设置本地推送
     *
     * @param notifId
     * @param afterSeconds
     * @param notifTitle
     * @param notifContent
     */
    public void SetAlarmNotification(int notifId, int afterSeconds, String notifTitle, String notifContent) {
        LocalNotificationManager.getInstance().SetAlarmNotification(notifId, afterSeconds, notifTitle, notifContent, getApplicationContext());
    }

    /**
     * 取消本地推送
     *
     * @param notifId
     */
    public void CancelLocalNotification(int notifId) {
        // Cancels by the same id that was passed to SetAlarmNotification.
        LocalNotificationManager.getInstance().CancelLocalNotification(notifId, getApplicationContext());
    }

    /**
     * 取消所有本地推送
     */
    public void CancelAllLocalNotification() {
        LocalNotificationManager.getInstance().CancelAllLocalNotification(getApplicationContext());
    }
}
