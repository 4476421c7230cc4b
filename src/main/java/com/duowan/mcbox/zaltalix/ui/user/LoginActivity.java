/*
 * Account login runs in two stages: the UDB SDK checks the account and password, then its yyuid
 * and access token are handed to ConnectManager.login. Visitor login goes straight to
 * ConnectManager. Both paths end in the shared loginCallback, which refreshes the user's details
 * and then returns RESULT_OK. Failures only change the status line and leave the screen open for
 * another try.
 */
package com.duowan.mcbox.zaltalix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SMS2LoginResAck;

/**
 * Login screen. Callers start it (often for a result) when an action needs a logged-in user; it
 * finishes with RESULT_OK once a login has succeeded, so the player is back where they were.
 * Offers the account login (account and password through the UDB login, then the lobby's login
 * with the UDB access token) and the visitor login. The extras "username" and "password" fill
 * the form in.
 */
public class LoginActivity extends BaseActivity {

    private TextView statusText = null;
    private EditText accountEdit = null;
    private EditText passwordEdit = null;

    private final ConnectManager.LoginCallback loginCallback = new ConnectManager.LoginCallback() {
        // Success and failure of the refresh both return, so a failed detail request never holds
        // back a login that has already worked.
        @Override
        public void onSuccess() {
            // The caller shows the user's names, so they are in the session before going back.
            addSubscription(AccountManager.getInstance().refreshUserDetail()
                    .subscribe(info -> returnLoggedIn(), error -> returnLoggedIn()));
        }

        @Override
        public void onFailure() {
            // The screen stays open with the entered values, so the user can try again.
            statusText.setText(R.string.login_failed);
        }
    };

    private void returnLoggedIn() {
        // Only this path sets RESULT_OK; a caller whose user leaves the screen any other way gets
        // the default canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        statusText = (TextView) findViewById(R.id.login_status_text);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Only the presence of username is checked; the password extra is read alongside it.
        if (getIntent().hasExtra("username")) {
            accountEdit.setText(getIntent().getStringExtra("username"));
            passwordEdit.setText(getIntent().getStringExtra("password"));
        }
        findViewById(R.id.account_login_btn).setOnClickListener(this::loginWithAccount);
        findViewById(R.id.visitor_login_btn).setOnClickListener(this::loginAsVisitor);
    }

    private void loginAsVisitor(View view) {
        statusText.setText(R.string.logging_in);
        addSubscription(ConnectManager.getInstance().visitorLogin(loginCallback));
    }

    private void loginWithAccount(View view) {
        statusText.setText(R.string.logging_in);
        // The account is trimmed of surrounding spaces, while the password is sent exactly as
        // typed.
        OpenUdbSdk.INSTANCE.LoginWithPassword(accountEdit.getText().toString().trim(),
                passwordEdit.getText().toString(), null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        onUdbLogin((LoginAck2) result);
                    }

                    @Override
                    public void onFail(String reason) {
                        statusText.setText(failureText(reason));
                    }
                });
    }

    private void onUdbLogin(LoginAck2 ack) {
        // Success needs both the SUCCESS code and login data, because the access token used below
        // comes from loginData.
        if (ack.resCode != SMS2LoginResAck.SUCCESS || ack.loginData == null) {
            // A wrong password and an unknown account get the screen's own texts; any other code
            // shows the SDK's reason as it came.
            statusText.setText(ack.resCode == SMS2LoginResAck.PWD_ERR ? getString(R.string.login_wrong_password)
                    : ack.resCode == SMS2LoginResAck.USER_NOT_EXIST ? getString(R.string.login_no_account)
                    : ack.reason);
            return;
        }
        addSubscription(ConnectManager.getInstance().login(ack.yyuid, ack.loginData.accessToken, loginCallback));
    }

    /**
     * The SDK fails with "code##message"; the empty-form codes get the screen's own words.
     */
    private int failureText(String reason) {
        // For example, a reason starting "-101##" gives the empty-account text and "-102##" the
        // empty-password text. Any other code falls back to the general failure text.
        if (reason.startsWith("-101##")) {
            return R.string.login_account_empty;
        }
        if (reason.startsWith("-102##")) {
            return R.string.login_password_empty;
        }
        return R.string.login_failed;
    }
}
