package com.sh.sdk.shareinstall.listener;

public interface AvoidPwdLoginListener {
    /**
     * type "1" (telecom) gives the access code and token; type "3" (unicom) the token and mobile.
     */
    void onGetLoginTokenSuccess(String type, String first, String second);

    /**
     * type is the operator. Leaving the auth page reports code "1001".
     */
    void onGetLoginTokenFaild(String type, String code, String msg);

    void onOtherWayLogin();
}
