package com.sh.sdk.shareinstall;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers, inside the JVM, the records that the library posts to the stat server, which no run
 * reaches. A record is kept once the library closes its connection, after its callback has run,
 * and only when it carries the app key of the current start, so one that an earlier test left in
 * flight is dropped; "path" holds the last part of its URL.
 */
public class StatServer {
    private static final List<Map<String, String>> records = new ArrayList<>();
    static volatile int status = 200;
    private static volatile String appKey;

    /** Starts the library as an app does, with a fresh app key. */
    static synchronized Application start() {
        // A JVM accepts setURLStreamHandlerFactory only once, and a second call throws, so it is
        // set only on the first start, which is marked by appKey still being null.
        if (appKey == null) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Returning null leaves protocols other than https to the default handlers.
                    return !"https".equals(protocol) ? null : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            return new Connection(url);
                        }
                    };
                }
            });
        }
        appKey = UUID.randomUUID().toString();
        synchronized (records) {
            records.clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        ShareInstall.getInstance().init(app, appKey);
        return app;
    }

    /** The records posted to path, once there are count of them or after two seconds. */
    static List<Map<String, String>> await(String path, int count) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (records) {
            // 40 waits of 50 ms cap the wait at two seconds. wait() releases the lock so
            // disconnect() can add records, and the matches are counted afresh on each pass.
            for (int i = 0; i < 40 && found.size() < count; i++) {
                records.wait(50);
                found.clear();
                for (Map<String, String> record : records) {
                    if (path.equals(record.get("path"))) {
                        found.add(record);
                    }
                }
            }
        }
        // This may hold fewer than count records, so callers check the size.
        return found;
    }

    private static class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Connection(URL url) {
            super(url);
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() {
            // status is read on every response, so a test can change it between sends.
            return status;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream("{}".getBytes());
        }

        @Override
        public void disconnect() {
            // The body is read as form data; an empty body or a pair without '=' throws here.
            Map<String, String> record = new HashMap<>();
            try {
                for (String pair : body.toString("UTF-8").split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    record.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            record.put("path", url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
            synchronized (records) {
                // A record without an appkey is dropped as well, because equals(null) is false.
                if (appKey.equals(record.get("appkey"))) {
                    records.add(record);
                    records.notifyAll();
                }
            }
        }

        /**
         * Nothing is opened, so no request leaves the JVM.
         */
        @Override
        public void connect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
