package com.sh.sdk.shareinstall.util;

import android.app.NotificationManager;
import android.content.Context;

public class SwitchUtils {

    /**
     * "notify": whether the app's notifications are enabled; any other switch is closed.
     */
    public static boolean isOpen(Context context, String switchName) {
        // Null-safe for switchName. Any name but "notify" is closed.
        if ("notify".equals(switchName)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing manager reads as closed.
            return manager != null && manager.areNotificationsEnabled();
        }
        return false;
    }
}
