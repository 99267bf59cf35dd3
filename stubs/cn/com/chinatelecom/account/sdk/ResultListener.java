// Stand-in for the telecom carrier's sign-in SDK, which is not rebuilt here.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
