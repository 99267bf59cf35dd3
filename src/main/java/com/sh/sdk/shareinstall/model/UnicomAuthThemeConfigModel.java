/*
 * Plain holder of the unicom auth page's title and login button text. Each has a built-in default,
 * which UnicomLoginAuthActivity shows when the app sets nothing.
 */
package com.sh.sdk.shareinstall.model;

/**
 * What an app may set of the unicom auth page.
 */
public class UnicomAuthThemeConfigModel {
    private String title = "本机号码一键登录";
    private String loginButtonText = "一键登录";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoginButtonText() {
        return loginButtonText;
    }

    public void setLoginButtonText(String loginButtonText) {
        this.loginButtonText = loginButtonText;
    }
}
