/*
 * Holds one process-wide static flag, false at start, that any class reads and writes directly.
 */
package com.sh.sdk.shareinstall.auth;

public class AuthState {
    public static boolean isAuthPageShowing = false;
}
