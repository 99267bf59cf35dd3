/*
 * Builds the map of shared fields that each statistics request merges in, taken from the SDK
 * singleton, the device, stored preferences and the package manager.
 */
package com.sh.sdk.shareinstall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sh.sdk.shareinstall.ShareInstall;

import java.util.HashMap;
import java.util.Map;

public class ParamUtils {

    /**
     * The fields that every statistics record carries.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // This is null before ShareInstall.init runs; HttpUtils then sends it as an empty value.
        params.put("appkey", ShareInstall.getInstance().getAppkey());
        params.put("os", "android");
        params.put("osver", DeviceUtils.getOsVersion());
        params.put("ime", DeviceUtils.getImei(context));
        // The channel stored by ShareInstall.init, or empty when the APK had none.
        params.put("channel", SpUtils.getString(context, "sp_si_channel", ""));
        params.put("pkg", context.getPackageName());
        try {
            params.put("appver", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("appver", "");
        }
        params.put("model", Build.MODEL);
        return params;
    }
}
