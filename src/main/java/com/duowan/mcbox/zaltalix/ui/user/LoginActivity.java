package com.duowan.mcbox.zaltalix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.zaltalix.core.callback.ConnectManager;

/**
 * Login screen. Callers start it (often for a result) when an action needs a logged-in user; it
 * finishes with RESULT_OK once a login has succeeded. The visitor login is offered here.
 */
public class LoginActivity extends BaseActivity {

    private TextView statusText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        statusText = (TextView) findViewById(R.id.login_status_text);
        findViewById(R.id.visitor_login_btn).setOnClickListener(this::loginAsVisitor);
    }

    private void loginAsVisitor(View view) {
        statusText.setText(R.string.logging_in);
        addSubscription(ConnectManager.getInstance().visitorLogin(new ConnectManager.LoginCallback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
                statusText.setText(R.string.login_failed);
            }
        }));
    }
}
