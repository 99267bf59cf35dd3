/*
 * Sends form-encoded POST requests without blocking the caller and turns each outcome into one
 * callback. A 2xx status gives the body, any other status gives the code and message, and an I/O
 * error gives -1.
 */
package com.sh.sdk.shareinstall.net.http;

import com.sh.sdk.shareinstall.net.http.callback.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * Posts the params form-encoded on a new thread; the callback runs on that thread, before the
     * connection is closed.
     */
    public static void post(final String url, final Map<String, String> params, final RequestCallback callback) {
        // Each call gets a new thread, so posts made together may reach the server in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    // 10-second limits on connecting and on reading; a timeout surfaces as an
                    // IOException and so as code -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // The whole body is read as UTF-8 before the callback runs.
                        callback.onSuccess(read(conn.getInputStream()));
                    } else {
                        callback.onFailure(code, conn.getResponseMessage());
                    }
                } catch (IOException e) {
                    callback.onFailure(-1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs come in the map's iteration order; e.g. {a: "x y"} encodes to a=x+y, and a null
        // value becomes a=.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream, then decodes all the bytes at once, so
        // multi-byte characters split across chunks stay intact.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
