/*
 * Posts session start and end records to the session endpoint, each with a type, a duration and
 * the common fields from ParamUtils; a start always sends duration "0".
 */
package com.sh.sdk.shareinstall.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.net.http.HttpUtils;
import com.sh.sdk.shareinstall.net.http.callback.RequestCallback;
import com.sh.sdk.shareinstall.util.ParamUtils;

import java.util.HashMap;

/**
 * Sends session start and end records; the request result is ignored.
 */
public class SessionReporter {

    /**
     * Used only to build the common fields for each record.
     */
    private Context context;

    public SessionReporter(Context context) {
        this.context = context;
    }

    public void reportSessionStart() {
        report("start", "0");
    }

    /**
     * @param seconds the session's length in whole seconds
     */
    public void reportSessionEnd(String seconds) {
        report("end", seconds);
    }

    private void report(String type, String seconds) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", type);
        paramMap.put("duration", seconds);
        // The common fields add no type or duration key, so the two values set above survive the
        // merge.
        paramMap.putAll(ParamUtils.getCommonParams(context));

        HttpUtils.post("https://statlog.example/stat_log/session", paramMap,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(int code, String e) {
                    }
                });
    }
}
