// Stand-in for the telecom carrier's sign-in SDK: the auth page's settings, none of them read here.
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
}
