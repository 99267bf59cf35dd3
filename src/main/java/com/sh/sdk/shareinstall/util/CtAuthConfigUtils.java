package com.sh.sdk.shareinstall.util;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;

public class CtAuthConfigUtils {

    /**
     * The telecom auth page with the carrier's default settings.
     */
    public static AuthPageConfig getAuthPageConfig() {
        // A new config on each call, so changes to one don't carry over.
        return new AuthPageConfig();
    }
}
