/*
 * A small HTTP client for the SDK. getParamMap gives each caller a new mutable map to fill, and
 * asyncConnect posts that map form-encoded on a new thread. It then hands the reply text or an
 * error string to the callback. No state is shared between calls: each request opens its own
 * thread and connection. Callers must switch to the UI thread themselves before touching views.
 */
package com.allemex.cygg.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpNetwork {

    public enum HttpMethod {
        POST
    }

    public interface HttpConnectionCallback {
        void onComplete(String response);

        void onFault(String msg);
    }

    public static Map<String, Object> getParamMap() {
        return new HashMap<>();
    }

    /**
     * Sends the parameters form-encoded (UTF-8) on a background thread. The reply body of an HTTP
     * 200 goes to onComplete; any other status or an exception goes to onFault. Both are called on
     * that background thread.
     */
    public static void asyncConnect(final String url, final Map<String, Object> params, final HttpMethod method,
                                    final HttpConnectionCallback callback) {
        // One new thread for each request; it ends once the callback returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        // Puts & before every pair but the first, in the map's iteration order;
                        // for example {a=1, b="x y"} gives a=1&b=x+y or b=x+y&a=1.
                        body.append(body.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Closing the stream completes the body before getResponseCode sends the
                    // request and waits for the reply.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    int status = conn.getResponseCode();
                    // Only 200 exactly counts as success; a 204 also goes to onFault, as "HTTP
                    // 204".
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onFault("HTTP " + status);
                        return;
                    }
                    // Collects the whole body first and decodes it as UTF-8 only at the end, so a
                    // multi-byte character split across two 4096-byte reads stays intact.
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            reply.write(buf, 0, n);
                        }
                    }
                    callback.onComplete(reply.toString("UTF-8"));
                } catch (Exception e) {
                    // A malformed URL, a network error or an encoding failure reaches the caller
                    // as the exception's toString text.
                    callback.onFault(String.valueOf(e));
                }
            }
        }).start();
    }
}
