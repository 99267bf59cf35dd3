/*
 * Drives one-tap phone login through the CtAuth SDK for operator type "1". init2 stores the
 * context and credentials and initializes the SDK, so it must run before the other methods.
 * preGetNumber runs a prelogin and records success in isPrePhoneSuccess. avoidPwdLogin reuses that
 * success or runs a prelogin first, then opens the SDK auth page, whose JSON result is mapped to
 * listener calls. Each step also logs an event through LoginEventReporter, and every login failure
 * starts a silent prelogin so the next attempt can open the page at once.
 */
package com.sh.sdk.shareinstall.helper;

import android.app.Activity;
import android.content.Context;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.sh.sdk.shareinstall.common.GlobalState;
import com.sh.sdk.shareinstall.listener.AvoidPwdLoginListener;
import com.sh.sdk.shareinstall.listener.IAvoidPwdInstance;
import com.sh.sdk.shareinstall.listener.PreGetNumberListener;
import com.sh.sdk.shareinstall.util.CtAuthConfigUtils;

import org.json.JSONObject;

/**
 * desc : ct本机认证 工具类
 */

public class CtAvoidPwdLoginHelper implements IAvoidPwdInstance {
    private String appId = "";
    private String appSecret = "";
    private String pubKey = "";
    private Context context;
    private Activity activity;
    private AvoidPwdLoginListener avoidPwdLoginListener;
    private PreGetNumberListener preGetNumberListener;
    /**
     * True between a successful prelogin and the next auth page result. It decides whether
     * avoidPwdLogin must run a prelogin first.
     */
    private boolean isPrePhoneSuccess = false;
    /**
     * Limits the retry on result -10009 to one, and is reset on every other parsed outcome.
     */
    private boolean isPreLoginRetried = false;
    private AuthViewConfig authViewConfig;
    private ExpiryCallback expiryCallback;

    public void init2(Context context, String appId, String appSecret, String pubKey, AuthViewConfig authViewConfig) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.pubKey = pubKey;
        this.authViewConfig = authViewConfig;
        CtAuth.getInstance().init(context, appId, appSecret, false);
    }

    @Override
    public void preGetNumber(final boolean isPreRegetOnLogin) {
        // isPreRegetOnLogin true means a silent refresh: success does not open the auth page, and
        // failure does not reach the login listener.
        LoginEventReporter.report(context, "1", "10001");
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int result = jsonObject.optInt("result");
                    // Example: a first -10009 sets the flag and calls again. A second -10009 falls
                    // to the error branch, which resets the flag.
                    if (result == -10009 && !isPreLoginRetried) {
                        isPreLoginRetried = true;
                        preGetNumber(isPreRegetOnLogin);
                    } else {
                        isPreLoginRetried = false;
                        if (result != 0) {
                            String msg = jsonObject.optString("msg");
                            notifyPreGetNumberError("ct prelogin faild:" + result + " >>> " + msg, "" + result);
                            // Only a prelogin started by avoidPwdLogin reports a login failure,
                            // and that report in turn starts a silent prelogin.
                            if (!isPreRegetOnLogin) {
                                notifyLoginTokenFailed("" + result, "ct prelogin faild:" + result + " >>> " + msg);
                            }
                            isPrePhoneSuccess = false;
                        } else {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String accessCode = "";
                            if (data != null) {
                                accessCode = data.optString("accessCode");
                                int expiredTime = data.optInt("expiredTime");

                                // expiredTime is read as epoch seconds and multiplied as a long to
                                // avoid int overflow. For example, if it lies 600 s after now,
                                // onTimeRemaining gets 600000. A time already past, or a missing
                                // callback, is skipped.
                                if (expiredTime > 0) {
                                    long time=expiredTime* 1000L-System.currentTimeMillis();
                                    if(time>0&&expiryCallback!=null){
                                        expiryCallback.onTimeRemaining(time);
                                    }
                                }
                            }
                            // Success is recorded even when data is missing, in which case the
                            // listener gets an empty access code.
                            isPrePhoneSuccess = true;
                            notifyPreGetNumberSuccess(accessCode);
                            if (!isPreRegetOnLogin) {
                                // A prelogin triggered by login goes straight on to the auth page.
                                startAuthActivity();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "ct prelogin faild:" + e.toString();
                    notifyPreGetNumberError(msg, "");
                    // Parse failures use code 1002 for the login failure and an empty code for the
                    // event report.
                    if (!isPreRegetOnLogin) {
                        notifyLoginTokenFailed("1002", msg);
                    }
                    isPrePhoneSuccess = false;
                }
            }
        });
    }

    @Override
    public void avoidPwdLogin(Activity currentActivity) {
        activity = currentActivity;
        // Clearing the pre-get listener keeps a prelogin run for login from calling back a
        // listener set by an earlier preGetNumber caller.
        preGetNumberListener = null;
        if (!isPrePhoneSuccess) {
            preGetNumber(false);
        } else {
            startAuthActivity();
        }
    }

    private void startAuthActivity() {
        LoginEventReporter.report(context, "1", "10003");
        AuthPageConfig config = CtAuthConfigUtils.getAuthPageConfig();

        // Falls back to the application context when avoidPwdLogin has not supplied an activity.
        CtAuth.getInstance().openAuthActivity(activity == null ? context : activity, config, authViewConfig, new ResultListener() {
            @Override
            public void onResult(String result) {
                LoginEventReporter.report(context, "1", "10004");
                GlobalState.authOperatorType = "1";
                // Any page result uses up the prelogin, so the next login runs a prelogin again.
                isPrePhoneSuccess = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.optInt("result");
                    // 0 is success, and 80201 leads to the other-way-login callback. Every other
                    // code is a failure, and 80200 is passed to the listener as code 1001.
                    if (resultCode != 0 && resultCode != 80201) {
                        String errorCode = "";
                        if (resultCode == 80200) {
                            errorCode = "1001";
                        } else {
                            errorCode = "" + resultCode;
                        }
                        notifyLoginTokenFailed(errorCode,
                                "ct getUserinfo faild:" + resultCode
                                        + " >>> " + jsonObject.optString("msg"));

                        // cancel Login auth
                        if (resultCode == 80200) {
                            LoginEventReporter.report(context, "1", "10007");
                        }
                    } else {

                        if (resultCode == 80201) {
                            notifyOtherWayLogin();
                            LoginEventReporter.report(context, "1", "10009");
                        } else {
                            LoginEventReporter.report(context, "1", "10005");
                            // Success needs a data object; its accessCode and authCode go to the
                            // listener as the access code and the token.
                            JSONObject mobileObj = jsonObject.optJSONObject("data");
                            if (mobileObj == null) {
                                notifyLoginTokenFailed("" + resultCode,
                                        "ct getUserinfo faild: mobileObj is null");
                            } else {
                                String accessCode = mobileObj.optString("accessCode");
                                String token = mobileObj.optString("authCode");
                                notifyLoginTokenSuccess(accessCode, token);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginTokenFailed("1002", "ct getUserinfo faild:" + e.toString());
                }
            }
        });
    }

    @Override
    public void setAvoidPwdLoginListener(AvoidPwdLoginListener loginListener) {
        avoidPwdLoginListener = loginListener;
    }

    @Override
    public void setPreGetNumberListener(PreGetNumberListener getNumberListener) {
        preGetNumberListener = getNumberListener;
    }

    private void notifyPreGetNumberSuccess(String accessCode) {
        if (preGetNumberListener != null) {
            preGetNumberListener.onPreGetNumberSuccess(accessCode);
        }
        LoginEventReporter.report(context, "1", "10002", "0");
    }

    private void notifyPreGetNumberError(String error, String code) {
        if (preGetNumberListener != null) {
            preGetNumberListener.onPreGetNumberError(error);
        }
        LoginEventReporter.report(context, "1", "10002", "1", code);
    }

    private void notifyLoginTokenSuccess(String accessCode, String token) {
        if (avoidPwdLoginListener != null) {
            avoidPwdLoginListener.onGetLoginTokenSuccess("1", accessCode, token);
        }
    }

    private void notifyLoginTokenFailed(String code, String msg) {
        // Starts a silent prelogin before telling the listener. Because it runs with true, its own
        // failure only reports a pre-get error, so failures cannot loop.
        preGetNumber(true);

        if (avoidPwdLoginListener != null) {
            avoidPwdLoginListener.onGetLoginTokenFaild("1", code, msg);
        }
    }

    private void notifyOtherWayLogin() {
        if (avoidPwdLoginListener != null) {
            avoidPwdLoginListener.onOtherWayLogin();
        }
    }

    @Override
    public boolean isAuthActivityExist() {
        // Returns false when no AuthActivity instance is returned or the one returned is
        // finishing.
        AuthActivity authActivity = AuthActivity.a();
        return authActivity != null && !authActivity.isFinishing();
    }

    @Override
    public void finishActivity() {
    }

    @Override
    public boolean isPreGetNumberSuccess() {
        return isPrePhoneSuccess;
    }

    public void setExpiryCallback(ExpiryCallback expiryCallback) {
        this.expiryCallback = expiryCallback;
    }

    /**
     * Receives the milliseconds left before a prelogin result expires, as computed in
     * preGetNumber.
     */
    public interface ExpiryCallback{
        public void onTimeRemaining(long millis);
    }
}
