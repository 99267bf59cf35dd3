package com.sh.sdk.shareinstall.net.http.callback;

/**
 * Both methods run on HttpUtils' worker thread, never the main thread.
 */
public interface RequestCallback {
    void onSuccess(String result);

    /**
     * code is the HTTP status, or -1 when the request did not complete.
     */
    void onFailure(int code, String e);
}
