// Stand-in for the telecom carrier's sign-in SDK, which is not rebuilt here: it issues a fresh
// access code per pre-login and answers the auth page in the JSON shapes the carrier uses.
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import java.util.UUID;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    /** A carrier-side failure that no input brings about; only a test's own call sets it. */
    private static int failResult;
    private static int failTimes;

    private boolean initialised;
    private String accessCode = "";
    private ResultListener authListener;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public static void failNextPreLogins(int result, int times) {
        failResult = result;
        failTimes = times;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        initialised = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    public void requestPreLogin(Object settings, ResultListener listener) {
        if (!initialised) {
            listener.onResult("{\"result\":-8001,\"msg\":\"app not initialised\"}");
        } else if (failTimes > 0) {
            failTimes--;
            listener.onResult("{\"result\":" + failResult + ",\"msg\":\"carrier failure\"}");
        } else {
            accessCode = UUID.randomUUID().toString();
            long expiredTime = System.currentTimeMillis() / 1000 + 3600;
            listener.onResult("{\"result\":0,\"msg\":\"success\",\"data\":{\"accessCode\":\"" + accessCode
                    + "\",\"expiredTime\":" + expiredTime + "}}");
        }
    }

    public void openAuthActivity(Context context, AuthPageConfig pageConfig, AuthViewConfig viewConfig,
                                 ResultListener listener) {
        authListener = listener;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the auth page: 0 is a login, any other value is sent on as the result. */
    public void answerAuth(int result) {
        if (result == 0) {
            authListener.onResult("{\"result\":0,\"msg\":\"success\",\"data\":{\"accessCode\":\"" + accessCode
                    + "\",\"authCode\":\"" + UUID.randomUUID() + "\"}}");
        } else {
            authListener.onResult("{\"result\":" + result + ",\"msg\":\"\"}");
        }
    }
}
