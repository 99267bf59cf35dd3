/*
 * UnicomLoginAuthActivity calls these with "3": success on the login click, failure when the page
 * closes without one.
 */
package com.sh.sdk.shareinstall.listener;

public interface OperatorLoginAuthListener {
    void onOperatorLoginAuthSuccess(String openType);

    void onOperatorLoginAuthFaild(String openType);
}
