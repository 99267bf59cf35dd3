/*
 * Callback interface with one method that has no arguments and no return value.
 */
package com.sh.sdk.shareinstall.listener;

public interface CloudListener {
    void onGetCloudFinish();
}
