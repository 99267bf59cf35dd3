/*
 * Callback for the number prefetch: a result string on success, an error message on failure.
 */
package com.sh.sdk.shareinstall.listener;

public interface PreGetNumberListener {
    void onPreGetNumberSuccess(String result);

    void onPreGetNumberError(String error);
}
