/*
 * Full-screen activity that shows the game in a WebView with JavaScript on and caching off. It
 * loads the game URL from JsonUtil.googleBean when that is non-null, and otherwise the url field.
 * A progress dialog is shown before loading and dismissed when a page finishes. Navigations the
 * page starts follow the same URL rule, and SSL errors cancel the load. Pressing back finishes the
 * SDK activity and kills the whole process.
 */
package com.dornebex.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;
import com.renrivel.installapk.util.JsonUtil;

public class GameWebView extends Activity {

    /**
     * Fallback address, used only when JsonUtil.googleBean has no game URL.
     */
    private String url = "http://h5.example/";

    private WebView webView;

    final boolean DISABLE_SSL_CHECK_FOR_TESTING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView; requesting it afterwards
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏，显示为全屏
        setContentView(ResourceUtil.getLayoutId(this,"sh_gameview"));
        webView = findViewById(ResourceUtil.getId(this,"web_gameview"));
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        // Back can cancel the dialog, but a touch outside cannot; otherwise it stays up until
        // onPageFinished.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        //设置webviewClient监听url资源定位
        webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView's own navigation. While a game URL is set,
                // every link the page follows reloads that game URL instead of the requested one.
                if (JsonUtil.googleBean.getGame_url()!=null){
                    view.loadUrl(JsonUtil.googleBean.getGame_url());
                }else {
                    view.loadUrl(url);
                }
                return true;
        }
                @Override
                public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismiss();
        }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // Cancelling stops the load of a page with a certificate error rather than
                    // continuing past it.
                    handler.cancel();
        }
            });
        // Same choice as in shouldOverrideUrlLoading: the game URL wins whenever it is non-null.
        if (JsonUtil.googleBean.getGame_url()!=null){
            webView.loadUrl(JsonUtil.googleBean.getGame_url());
        }else {
            webView.loadUrl(url);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SHLog.i("小游戏界面点击返回调用:\n"+"SDKEntry.getSDKActivity().finish();\n"+"android.os.Process.killProcess(android.os.Process.myPid());\n"+"关闭游戏和进程！");
        // Finishes the SDK host activity as well, then ends the process so nothing of the game
        // stays alive.
        SDKEntry.getSDKActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
