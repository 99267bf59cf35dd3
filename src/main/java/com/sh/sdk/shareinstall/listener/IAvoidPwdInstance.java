/*
 * Contract for one operator's password-free login: prefetch the number, open the auth page from an
 * activity, report through the two listeners, and query or close the page.
 */
package com.sh.sdk.shareinstall.listener;

import android.app.Activity;

/**
 * One operator's password-free login.
 */
public interface IAvoidPwdInstance {
    void preGetNumber(boolean isPreRegetOnLogin);

    void avoidPwdLogin(Activity currentActivity);

    void setAvoidPwdLoginListener(AvoidPwdLoginListener loginListener);

    void setPreGetNumberListener(PreGetNumberListener getNumberListener);

    boolean isAuthActivityExist();

    void finishActivity();

    boolean isPreGetNumberSuccess();
}
