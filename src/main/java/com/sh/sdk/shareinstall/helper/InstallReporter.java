package com.sh.sdk.shareinstall.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.net.http.HttpUtils;
import com.sh.sdk.shareinstall.net.http.callback.RequestCallback;
import com.sh.sdk.shareinstall.util.ParamUtils;
import com.sh.sdk.shareinstall.util.SpUtils;

import java.util.HashMap;

/**
 * Sends the install record. sp_install is false once the server has taken it and true after a
 * failure, so the tracker sends it again on the next resume.
 */
public class InstallReporter {

    /**
     * The request runs on its own thread, so the flag is written after report returns. A kill
     * before then leaves sp_install unset, which init reads as still to send.
     */
    public static void report(final Context context, String appKey) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.putAll(ParamUtils.getCommonParams(context));
        // Put after the common params, so this appKey replaces the singleton's value.
        paramMap.put("appkey", appKey);

        HttpUtils.post("https://statlog.example/stat_log/install", paramMap,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        SpUtils.putBoolean(context, "sp_install", false);
                    }

                    @Override
                    public void onFailure(int code, String e) {
                        SpUtils.putBoolean(context, "sp_install", true);
                    }
                });
    }
}
