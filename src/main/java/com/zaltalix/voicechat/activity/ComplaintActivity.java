/*
 * Lets the user report another user by joining the ticked reason checkboxes and the typed text
 * into one string. The string is validated and then sent with the account token and the target
 * user id taken from the launching intent. A loading dialog covers the request, a toast shows the
 * outcome, and a successful report closes the screen.
 */
package com.zaltalix.voicechat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.report.model.Report;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.zaltalix.voicechat.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends BaseActivity {

    private rx.Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_complaint);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btn_submit).setOnClickListener(this::onSubmitClicked);
    }

    void onBackClicked(View view) {
        finish();
    }

    void onSubmitClicked(View view) {
        submitReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtil.cancelSubscription(subscription);
    }

    /**
     * Opens the screen for the given user. createReportRequest reads the id back from
     * EXTRA_USER_ID, defaulting to 0 if it is absent.
     */
    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, ComplaintActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * Content is each checked box's label in a fixed order, followed by the trimmed text, joined
     * with '#'. The text is always appended, so with boxes X and Y ticked and text spam the result
     * is X#Y#spam, and with nothing ticked and no text it is empty.
     */
    private void submitReport() {
        List<String> items = new ArrayList<>();
        CheckBox cb = (CheckBox) findViewById(R.id.cb_illegal);
        if (cb.isChecked()) {
            items.add(cb.getText().toString());
        }
        cb = (CheckBox) findViewById(R.id.cb_interrupt);
        if (cb.isChecked()) {
            items.add(cb.getText().toString());
        }
        cb = (CheckBox) findViewById(R.id.cb_advertise);
        if (cb.isChecked()) {
            items.add(cb.getText().toString());
        }

        EditText etError = (EditText) findViewById(R.id.edit);
        String reason = etError.getText().toString().trim();
        items.add(reason);
        final String content = StringUtils.join(items, '#');

        if (isReasonValid(content)) {
            final ProgressDialog dlPrograss = new ProgressDialog(this);
            dlPrograss.setMessage("正在提交");
            dlPrograss.setCancelable(false);

            // The token is read when the chain is built, and the request starts on subscribe.
            // Results come back on the main thread, and doOnTerminate hides the dialog after both
            // success and error.
            subscription = rx.Observable.just(AccountManager.getInstance().getToken())
                    .flatMap(token -> createReportRequest(content, token))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showProgress)
                    .doOnTerminate(this::hideProgress)
                    .subscribe(this::onReportResult, throwable -> ToastUtils.show("提交失败"));
        }
    }

    rx.Observable<Report> createReportRequest(String content, String token) {
        return ReportRequests.report(token, content, getIntent().getLongExtra("EXTRA_USER_ID", 0));
    }

    void showProgress() {
        LoadingDialog mDialog = getLoadingDialog();
        mDialog.setCancelable(false);
        mDialog.showMessage("正在提交", "", null);
    }

    void hideProgress() {
        getLoadingDialog().hide();
    }

    /**
     * Only code 200 counts as success, and any other code is shown together with the server's
     * message.
     */
    void onReportResult(Report reportEntity) {
        if (reportEntity.code == 200) {
            ToastUtils.show("提交成功");
            finish();
        } else {
            ToastUtils.show(String.format("提交失败 %d %s",
                    reportEntity.code, reportEntity.msg));
        }
    }

    /**
     * Rejects empty content and content made only of digits. For example, text 123 with no box
     * ticked is rejected, but once a box is ticked the '#' separator lets it pass.
     */
    private boolean isReasonValid(String reason) {
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.show("举报理由不能为空");
            return false;
        } else if (org.apache.commons.lang3.math.NumberUtils.isDigits(reason)) {
            ToastUtils.show("举报理由不能为纯数字，请重新填写举报理由");
            return false;
        } else {
            return true;
        }
    }
}
