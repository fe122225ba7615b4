package com.allemex.cygg.mod.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback3;

/**
 * The pay screens shown over the game: the card page of an order, and the tip that the pay plugin
 * is missing.
 */
public class PayView {
    /** The name under which the card page reaches the pay's callback. */
    private static final String JS_INTERFACE = "cyggPay";

    private final Activity mActivity;

    public PayView(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the page in a WebView dialog. The page ends the pay through the JavaScript interface
     * JS_INTERFACE (success(result) / failed(msg)); closing the dialog reports a cancel.
     */
    public void startCardPay(String url, final Callback callback) {
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar);
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page calls these on a background thread.
        webView.addJavascriptInterface(new Callback3() {
            @JavascriptInterface
            @Override
            public void success(String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        callback.success();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void failed(final String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        callback.failed(msg);
                    }
                });
            }
        }, JS_INTERFACE);
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.failed(ResourceUtil.getString("gcc_user_canceled"));
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * Tells that the pay plugin is not installed and offers to open its download address.
     */
    public void startTip() {
        final String url = CyggSDK.getConfig().getPluginUrl();
        new AlertDialog.Builder(mActivity)
                .setMessage(String.format(ResourceUtil.getString("cygg_pay_plugin_missing"), url))
                .setPositiveButton(ResourceUtil.getString("cygg_pay_download"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
