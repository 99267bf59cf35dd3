package com.sh.sdk.shareinstall.common;

/**
 * Process-wide switches and state. Statistics and sessions stay enabled: no cloud config turns
 * them off in this build.
 */
public class GlobalState {
    /**
     * Plain statics with no locking. Each keeps its initial value until some caller changes it.
     */
    public static boolean isForeground = false;
    public static boolean isStatEnabled = true;
    public static boolean isSessionEnabled = true;
    /** The operator type ("1" telecom) of the last auth page result. */
    public static String authOperatorType = "";
}
