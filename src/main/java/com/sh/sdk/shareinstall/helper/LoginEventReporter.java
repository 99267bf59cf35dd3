package com.sh.sdk.shareinstall.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.net.http.HttpUtils;
import com.sh.sdk.shareinstall.net.http.callback.RequestCallback;
import com.sh.sdk.shareinstall.util.ParamUtils;

import java.util.HashMap;

/**
 * Sends one login step record: the operator type ("1" telecom, "3" unicom), the event id and,
 * where the step has a result, its status ("0" success, "1" failure) and the failure code.
 */
public class LoginEventReporter {

    /**
     * The first extra is the status and the second the code. Extras past two are ignored, and none
     * leaves both fields out.
     */
    public static void report(Context context, String type, String event, String... statusAndCode) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", type);
        paramMap.put("event", event);
        if (statusAndCode.length > 0) {
            paramMap.put("status", statusAndCode[0]);
        }
        if (statusAndCode.length > 1) {
            paramMap.put("code", statusAndCode[1]);
        }
        // Added last. No common key is type, event, status or code, so nothing set above is
        // overwritten.
        paramMap.putAll(ParamUtils.getCommonParams(context));

        // Fire and forget: a failed record is dropped, not retried.
        HttpUtils.post("https://statlog.example/stat_log/login", paramMap,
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
