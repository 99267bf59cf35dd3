/*
 * Reads channel information from the app's own installed APK file, found through the
 * ApplicationInfo source directory, and passes the file to ChannelInfoReader. When no path can be
 * found it returns null without reading anything.
 */
package com.sh.sdk.shareinstall.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sh.sdk.shareinstall.helper.reader.ChannelInfo;
import com.sh.sdk.shareinstall.helper.reader.ChannelInfoReader;

import java.io.File;

public final class ApkChannelReader {
    public static @Nullable ChannelInfo readChannelInfo(@NonNull Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelInfoReader.read(new File(apkPath));
    }

    private static @Nullable String getApkPath(@NonNull Context context) {
        try {
            // Any Throwable while fetching ApplicationInfo is swallowed, so the caller only sees
            // null.
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null) {
                return null;
            }
            return ai.sourceDir;
        } catch (Throwable ignored) {
        }
        return null;
    }

}
