/*
 * Reads device fields for the statistics records; the device id falls back to an empty string.
 */
package com.sh.sdk.shareinstall.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * "" when the device id can't be read, e.g. without READ_PHONE_STATE.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The catch covers a missing telephony service and a refused permission alike.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
