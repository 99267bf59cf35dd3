/*
 * Builds the unicom auth page in code and reports how it ends. onCreate reads the title, button
 * text and mobile from the UnicomAuthManager singleton, and lays out three views top to bottom:
 * title, mobile and login button. A click marks the page as logged in, calls the manager's
 * listener with success and finishes the page. onDestroy calls the failure callback only when no
 * click happened, so each page reports at most one of the two outcomes.
 */
package com.sh.sdk.shareinstall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.sdk.shareinstall.helper.UnicomAuthManager;
import com.sh.sdk.shareinstall.listener.OperatorLoginAuthListener;
import com.sh.sdk.shareinstall.model.UnicomAuthThemeConfigModel;

/**
 * The unicom auth page: the masked mobile and a login button. Leaving it without login counts as
 * a cancel.
 */
public class UnicomLoginAuthActivity extends Activity {
    /**
     * The page created last. It is cleared on destroy only if it is still this page, so an older
     * page that closes late does not clear a newer one.
     */
    private static UnicomLoginAuthActivity instance;
    private boolean isLogin = false;

    public static UnicomLoginAuthActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UnicomAuthThemeConfigModel themeConfig = UnicomAuthManager.getInstance().getThemeConfig();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(themeConfig.getTitle());
        layout.addView(title);
        TextView mobile = new TextView(this);
        mobile.setText(UnicomAuthManager.getInstance().getMobile());
        layout.addView(mobile);
        Button login = new Button(this);
        login.setText(themeConfig.getLoginButtonText());
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that onDestroy skips the failure callback.
                isLogin = true;
                OperatorLoginAuthListener listener = UnicomAuthManager.getInstance().getLoginAuthListener();
                if (listener != null) {
                    listener.onOperatorLoginAuthSuccess("3");
                }
                finish();
            }
        });
        layout.addView(login);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        OperatorLoginAuthListener listener = UnicomAuthManager.getInstance().getLoginAuthListener();
        if (!isLogin && listener != null) {
            listener.onOperatorLoginAuthFaild("3");
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
