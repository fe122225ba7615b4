/*
 * Success and failure callbacks, annotated so WebView JavaScript can call them.
 */
package com.allemex.cygg.struct.callback;

import android.webkit.JavascriptInterface;

public interface Callback3 {
    @JavascriptInterface
    void success(String result);

    @JavascriptInterface
    void failed(String msg);
}
