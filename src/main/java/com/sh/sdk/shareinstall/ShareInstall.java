package com.sh.sdk.shareinstall;

import android.content.Context;

import com.sh.sdk.shareinstall.helper.ActivityLifecycleTracker;
import com.sh.sdk.shareinstall.helper.ApkChannelReader;
import com.sh.sdk.shareinstall.helper.InstallReporter;
import com.sh.sdk.shareinstall.helper.SessionReporter;
import com.sh.sdk.shareinstall.helper.reader.ChannelInfo;
import com.sh.sdk.shareinstall.util.SpUtils;

/**
 * The library's start: an app calls init once, from its Application.
 */
public class ShareInstall {
    /**
     * appKey stays null until init runs; common params built before then send it as an empty
     * value.
     */
    private static final ShareInstall INSTANCE = new ShareInstall();
    private String appKey;

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        Context appContext = context.getApplicationContext();
        this.appKey = appKey;
        // Stored before the tracker and the install report build common params, so they carry the
        // channel. A null result keeps any earlier value.
        ChannelInfo channelInfo = ApkChannelReader.readChannelInfo(appContext);
        if (channelInfo != null) {
            SpUtils.putString(appContext, "sp_si_channel", channelInfo.getChannel());
        }
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.init(appContext, new SessionReporter(appContext));
        // There is no cloud config to wait for, so the launch session starts now.
        tracker.onGetCloudFinish();
        // sp_install is missing until the first report and true while the server has not taken it.
        if (SpUtils.getBoolean(appContext, "sp_install", true)) {
            InstallReporter.report(appContext, appKey);
        }
    }

    public String getAppkey() {
        return appKey;
    }
}
