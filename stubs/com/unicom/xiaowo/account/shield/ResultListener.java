// Stand-in for the unicom carrier's sign-in SDK, which is not rebuilt here.
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String result);
}
