/*
 * The constructor builds one radio button per reason and wires cancel and submit. submit() joins
 * the checked reason and the trimmed detail into one text and sends it with the account token and
 * the id given to setReportedUserId(). The answer comes back on the main thread: success closes
 * the dialog, while a refusal or a failure only shows a toast.
 */
package com.duowan.mcbox.zaltalix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.mconline.core.util.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Reports a player: the user picks a reason (R.array.report_reasons), may add a few words, and
 * sends it as themselves (ReportRequests.report). The dialog says how many reports are left
 * today and closes once the report is filed.
 */
public class ReportDialog extends Dialog {
    private final RadioGroup reasonGroup;
    private final EditText detailEdit;
    private final TextView leftView;
    /**
     * Zero until setReportedUserId() is called; submit() sends whatever value is here.
     */
    private long reportedUserId;

    public ReportDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_report);
        reasonGroup = (RadioGroup) findViewById(R.id.report_reasons_rg);
        detailEdit = (EditText) findViewById(R.id.report_detail_et);
        leftView = (TextView) findViewById(R.id.report_left_tv);
        String[] reasons = context.getResources().getStringArray(R.array.report_reasons);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids run 1..n in reason order, so check(1) below selects the first reason, and
            // submit() finds the checked button by its id.
            button.setId(i + 1);
            button.setText(reasons[i]);
            reasonGroup.addView(button);
        }
        reasonGroup.check(1);
        findViewById(R.id.report_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.report_submit_btn).setOnClickListener(v -> submit());
    }

    public void setReportedUserId(long reportedUserId) {
        this.reportedUserId = reportedUserId;
    }

    public void setLeftCount(int left) {
        leftView.setText(getContext().getString(R.string.report_left_count, left));
    }

    private void submit() {
        RadioButton reason = (RadioButton) reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
        String detail = detailEdit.getText().toString().trim();
        // E.g. reason "Cheating" with detail "  flies  " gives "Cheating: flies"; an empty detail
        // leaves the reason alone.
        String content = reason.getText() + (detail.isEmpty() ? "" : ": " + detail);
        ReportRequests.report(AccountManager.getInstance().getToken(), content, reportedUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(report -> {
                    if (report.code == 200) {
                        ToastUtils.show(R.string.report_success_tip);
                        dismiss();
                    } else {
                        // The dialog stays open so the user can send again.
                        ToastUtils.show(report.msg);
                    }
                }, e -> ToastUtils.show(R.string.report_error_tip));
    }
}
