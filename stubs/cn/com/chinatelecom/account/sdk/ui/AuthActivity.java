// Stand-in for the telecom carrier's sign-in SDK: its auth page, with a login and an "other way"
// button; leaving it by back answers 80200, "other way" answers 80201.
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.chinatelecom.account.sdk.CtAuth;

public class AuthActivity extends Activity {
    private static AuthActivity current;

    public static AuthActivity a() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Log in with this number", 0));
        layout.addView(button("Other way", 80201));
        setContentView(layout);
    }

    private Button button(String text, final int result) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtAuth.getInstance().answerAuth(result);
                finish();
            }
        });
        return button;
    }

    @Override
    public void onBackPressed() {
        CtAuth.getInstance().answerAuth(80200);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
