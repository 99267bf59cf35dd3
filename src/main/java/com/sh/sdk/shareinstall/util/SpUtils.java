/*
 * Thin wrapper over one private preferences file named "shareinstall", which holds the SDK's flags
 * and the stored channel.
 */
package com.sh.sdk.shareinstall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("shareinstall", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes the file in the background, so a read right
        // after it sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
