// Stand-in for the mobile carrier's sign-in SDK: its auth page, only ever tested with instanceof here.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
