/*
 * Process-wide singleton holding what UnicomLoginAuthActivity reads when it is built and when it
 * ends: the page theme, the mobile text and the result listener.
 */
package com.sh.sdk.shareinstall.helper;

import com.sh.sdk.shareinstall.listener.OperatorLoginAuthListener;
import com.sh.sdk.shareinstall.model.UnicomAuthThemeConfigModel;

/**
 * Hands the unicom auth page what it shows and whom it answers.
 */
public class UnicomAuthManager {
    private static final UnicomAuthManager INSTANCE = new UnicomAuthManager();
    private UnicomAuthThemeConfigModel themeConfig;
    /**
     * Empty until set, so the page shows a blank mobile line.
     */
    private String mobile = "";
    private OperatorLoginAuthListener loginAuthListener;

    public static UnicomAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * The default theme when the app gave none.
     */
    public UnicomAuthThemeConfigModel getThemeConfig() {
        // A fresh default is made on every call, so changes made to it are not kept;
        // setThemeConfig is the way to keep a theme.
        return themeConfig == null ? new UnicomAuthThemeConfigModel() : themeConfig;
    }

    public void setThemeConfig(UnicomAuthThemeConfigModel themeConfig) {
        this.themeConfig = themeConfig;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public OperatorLoginAuthListener getLoginAuthListener() {
        return loginAuthListener;
    }

    public void setLoginAuthListener(OperatorLoginAuthListener loginAuthListener) {
        this.loginAuthListener = loginAuthListener;
    }
}
