/*
 * A Dialog that shows the game notice page in a WebView. The Builder inflates a layout that must
 * contain a view with the id "wv_notice". show() sets up that WebView and shows the dialog only
 * when this is not the first run and the notice URL is non-empty; otherwise nothing appears. Once
 * shown, the dialog closes when the page calls sdk.closeNoticeView() or when the load fails. The
 * notice page cannot navigate to other pages.
 */
package com.dornebex.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.Utils;

/**
 * @description 公告值的url数据显示界面
 */
public class NoticeDialog extends Dialog{
    private View mView;
    private WebView webView;
    private WebSettings ws=null;
    private Activity mActivity;
    private boolean mIsLanscape;

    /**
     * Keeps the activity and inflated view from the builder. This constructor uses the default
     * dialog theme.
     */
    private NoticeDialog(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mView = builder.view;
    }

    private NoticeDialog(Builder builder, int resStyle) {
        super(builder.activity, resStyle);
        mActivity = builder.activity;
        mView = builder.view;
    }

    /**
     * Only centers the window; the size comes from the layout and theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Looks up the WebView inside mView, so the builder's view() must have been called before
     * show().
     */
    private void initWebView(){
        webView=mView.findViewById(ResourceUtil.getId(mActivity,"wv_notice"));
        ws=webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持缩放
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(false);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);


        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持缩放


        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(false);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
    }

    @Override
    public void show() {
        initWebView();
        // gameNoticeUrl must be non-null, because equals is called on it. When this check fails,
        // super.show() is skipped and the dialog stays hidden.
        if(!SDKSettings.isFirstRun && !SDKSettings.gameNoticeUrl.equals("")){
            SHLog.d("goto load notice url");
            webView.loadUrl(SDKSettings.gameNoticeUrl);
            // The dialog background shows through.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // JavaScript on the page reaches this object as "sdk". Only the method marked with
            // @JavascriptInterface is exposed to it.
            webView.addJavascriptInterface(new Object(){
                @JavascriptInterface
                public void closeNoticeView() {
                    SHLog.w("dismiss the notice dialog");
                    NoticeDialog.this.dismiss();
                }
            }, "sdk");
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    NoticeDialog.this.dismiss();
                    SHLog.d("load false");

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning true blocks every navigation, so links in the notice do nothing.
                    return true;
                }
            });
            // Shows the dialog only after the page, the bridge and the client are all in place.
            super.show();
        }
    }

    /**
     * Collects the activity, layout and optional style for NoticeDialog. Of the collected values,
     * only the activity and view are passed on to the dialog.
     */
    public static final class Builder {

        private Activity activity;
        private int width;
        private int height;
        private View view;
        /**
         * -1 means no style was chosen, so build() uses the default-theme constructor.
         */
        private int resStyle = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Must be called before addViewOnclick and before the dialog's show(), since both use the
         * inflated view.
         */
        public Builder view(int resViewId) {
            view = LayoutInflater.from(activity).inflate(resViewId, null);
            return this;
        }

        public Builder heightdp(int heightDp) {
            height = Utils.dip2px(activity, heightDp);
            return this;
        }

        public Builder widthdp(int widthDp) {
            width = Utils.dip2px(activity, widthDp);
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        /**
         * Any style other than -1 goes to the two-argument Dialog constructor.
         */
        public NoticeDialog build() {
            if (resStyle != -1) {
                return new NoticeDialog(this, resStyle);
            } else {
                return new NoticeDialog(this);
            }
        }
    }
}
