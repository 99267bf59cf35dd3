/*
 * Callback interface with one method that takes an activity's name as a string.
 */
package com.sh.sdk.shareinstall.listener;

public interface ActivityDestroyListener {
    void onActivityDestroy(String activityName);
}
