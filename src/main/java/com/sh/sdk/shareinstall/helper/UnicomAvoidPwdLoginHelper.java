/*
 * Drives one-tap phone login through UniAccountHelper for operator type "3". init sets up the SDK
 * and hands the theme config to UnicomAuthManager. preGetNumber fetches an access code and mobile,
 * and a non-empty accessCode counts as prelogin success. The auth page is UnicomLoginAuthActivity,
 * which reports the user's choice back through the listener placed in UnicomAuthManager; a confirm
 * exchanges the access code for a login token. Every login failure starts a silent prelogin.
 */
package com.sh.sdk.shareinstall.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sh.sdk.shareinstall.activity.UnicomLoginAuthActivity;
import com.sh.sdk.shareinstall.listener.AvoidPwdLoginListener;
import com.sh.sdk.shareinstall.listener.IAvoidPwdInstance;
import com.sh.sdk.shareinstall.listener.OperatorLoginAuthListener;
import com.sh.sdk.shareinstall.listener.PreGetNumberListener;
import com.sh.sdk.shareinstall.model.UnicomAuthThemeConfigModel;
import com.sh.sdk.shareinstall.util.StringUtils;
import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONObject;

public class UnicomAvoidPwdLoginHelper implements IAvoidPwdInstance {
    private Context context;
    private UniAccountHelper accountHelper;
    private AvoidPwdLoginListener avoidPwdLoginListener;
    private PreGetNumberListener preGetNumberListener;
    /**
     * Empty means no usable prelogin. It is cleared on prelogin failure and as soon as a token
     * exchange returns.
     */
    private String accessCode = "";
    private String mobile = "";

    public void init(Context context, String appId, String appKey, String appName, UnicomAuthThemeConfigModel unicomAuthThemeConfigModel) {
        this.context = context;
        accountHelper = UniAccountHelper.getInstance();
        accountHelper.init(context, appId, appKey);
        UnicomAuthManager.getInstance().setThemeConfig(unicomAuthThemeConfigModel);
    }

    @Override
    public void preGetNumber(final boolean isPreRegetOnLogin) {
        LoginEventReporter.report(context, "3", "10001");
        // The timeouts are applied again before every prelogin.
        accountHelper.setTimeout(5000, 5000, 10000);
        accountHelper.getLoginPhone(context, new ResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String resultCode = json.optString("resultCode");
                    JSONObject resultData = json.optJSONObject("resultData");
                    String resultMsg = json.optString("resultMsg");
                    // Success needs resultCode "0" and a resultData object. Otherwise the stored
                    // access code is cleared, so the next login runs a prelogin again.
                    if (StringUtils.isEqual("0", resultCode) && resultData != null) {
                        accessCode = resultData.optString("accessCode");
                        mobile = resultData.optString("mobile");
                        notifyPreGetNumberSuccess();
                        // Only a prelogin triggered by login opens the auth page or reports a
                        // login failure.
                        if (!isPreRegetOnLogin) {
                            startUnicomAuthActivity();
                        }
                    } else {
                        notifyPreGetNumberError("unicom prelogin faild: " + resultMsg, resultCode);
                        if (!isPreRegetOnLogin) {
                            notifyLoginTokenFailed(resultCode, "unicom prelogin faild: " + resultMsg);
                        }
                        accessCode = "";
                    }

                } catch (Exception e) {
                    String msg = "unicom prelogin faild:" + e.toString();
                    notifyPreGetNumberError(msg, "");
                    if (!isPreRegetOnLogin) {
                        notifyLoginTokenFailed("1002", msg);
                    }
                    accessCode = "";
                }
            }
        });
    }

    @Override
    public void avoidPwdLogin(Activity currentActivity) {
        // currentActivity is not used, because the page starts from the stored context. Clearing
        // the pre-get listener keeps this login's prelogin from calling back an earlier
        // preGetNumber caller.
        preGetNumberListener = null;
        if (TextUtils.isEmpty(accessCode)) {
            preGetNumber(false);
        } else {
            startUnicomAuthActivity();
        }
    }

    public void startUnicomAuthActivity() {
        // The mobile and the listener are handed to UnicomAuthManager before launch, so the new
        // activity can read them.
        UnicomAuthManager.getInstance().setMobile(mobile);
        UnicomAuthManager.getInstance().setLoginAuthListener(operatorLoginAuthListener);
        Intent intent = new Intent(context, UnicomLoginAuthActivity.class);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LoginEventReporter.report(context, "3", "10003");
    }

    @Override
    public void setAvoidPwdLoginListener(AvoidPwdLoginListener loginListener) {
        avoidPwdLoginListener = loginListener;
    }

    @Override
    public void setPreGetNumberListener(PreGetNumberListener getNumberListener) {
        preGetNumberListener = getNumberListener;
    }

    private void notifyPreGetNumberSuccess() {
        if (preGetNumberListener != null) {
            // The pre-get listener gets the mobile value, not the access code.
            preGetNumberListener.onPreGetNumberSuccess(mobile);
        }
        LoginEventReporter.report(context, "3", "10002", "0");
    }

    private void notifyPreGetNumberError(String error, String code) {
        if (preGetNumberListener != null) {
            preGetNumberListener.onPreGetNumberError(error);
        }
        LoginEventReporter.report(context, "3", "10002", "1", code);
    }

    private void notifyLoginTokenSuccess(String accessToken) {
        if (avoidPwdLoginListener != null) {
            avoidPwdLoginListener.onGetLoginTokenSuccess("3", accessToken, mobile);
        }
    }

    private void notifyLoginTokenFailed(String code, String msg) {
        // Runs a silent prelogin first. Since it passes true, its own failure never calls back
        // here, so there is no loop.
        preGetNumber(true);

        if (avoidPwdLoginListener != null) {
            avoidPwdLoginListener.onGetLoginTokenFaild("3", code, msg);
        }
    }

    /**
     * Shared through UnicomAuthManager, so openType "3" filters out events meant for other
     * operators.
     */
    private OperatorLoginAuthListener operatorLoginAuthListener = new OperatorLoginAuthListener() {
        @Override
        public void onOperatorLoginAuthSuccess(String openType) {
            if ("3".equals(openType)) {
                accountHelper.getLoginToken(context, accessCode, new ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // Cleared before parsing, so whatever the outcome, the next login must run
                        // a prelogin.
                        accessCode = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int resultCode = jsonObject.optInt("resultCode");
                            String resultMsg = jsonObject.optString("resultMsg");
                            if (resultCode != 0) {
                                notifyLoginTokenFailed(resultCode + "", "unicom prelogin faild: " + resultMsg);
                            } else {
                                JSONObject resultData = jsonObject.optJSONObject("resultData");
                                if (resultData == null) {
                                    notifyLoginTokenFailed(resultCode + "", "unicom prelogin faild: resultData is null");
                                    return;
                                }
                                // Success requires a non-empty access_token, which goes to the
                                // listener with the stored mobile.
                                String loginAccessToken = resultData.optString("access_token"); // 登录token
                                if (TextUtils.isEmpty(loginAccessToken)) {
                                    notifyLoginTokenFailed(resultCode + "", "unicom prelogin faild: loginAccessToken is null");
                                } else {
                                    notifyLoginTokenSuccess(loginAccessToken);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoginTokenFailed("1002", "unicom prelogin faild:" + e.toString());
                        }
                    }
                });
            }
        }

        @Override
        public void onOperatorLoginAuthFaild(String openType) {
            if ("3".equals(openType)) {
                // A declined auth page is reported with code 1001.
                notifyLoginTokenFailed("1001", "unicom prelogin faild: 用户取消授权");
            }
        }
    };

    @Override
    public boolean isPreGetNumberSuccess() {
        // Prelogin success is read from the stored access code.
        return !TextUtils.isEmpty(accessCode);
    }

    @Override
    public boolean isAuthActivityExist() {
        UnicomLoginAuthActivity activity = UnicomLoginAuthActivity.getInstance();
        // Returns false when no UnicomLoginAuthActivity instance exists or the one returned is
        // finishing.
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void finishActivity() {
    }
}
