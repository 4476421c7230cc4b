/*
 * Lets the user report a tribe by picking one reason from a grid, typing details and sending both
 * to the server. Reasons come from online config split on '#', or from a bundled string array when
 * the config is empty. The tribe id comes from the intent, and submission is throttled and checked
 * for a selected reason before the request goes out.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.ReasonAdapter;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.mconlinefloat.model.ReasonItem;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.util.ToastUtils;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang3.StringUtils;
import rx.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding.view.RxView;

public class ReportTribeActivity extends BaseActivity {

    private Button cancelButton;
    private TextView titleView;
    private CustomGridView reasonGrid;
    EditText detailEdit;
    private Button submitButton;
    long tribeId;

    ReasonAdapter reasonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_tribe);
        // Defaults to 0 when the intent lacks the extra.
        tribeId = getIntent().getLongExtra("tribe_id", 0);

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(view -> onCancelClicked(view));

        // Only the first tap in each one-second window submits, so repeated taps do not send
        // duplicate reports.
        RxView.clicks(submitButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        submitReport(aVoid);
                    }

                    // 提交举报
                    void submitReport(Void aVoid) {
                        // A report needs a selected reason with a non-empty name; otherwise a
                        // toast asks for a type and nothing is sent.
                        if (reasonAdapter.getSelectedItem() == null || StringUtils.isEmpty(reasonAdapter.getSelectedItem().name)) {
                            ToastUtils.show("请选择举报类型");
                            return;
                        }

                        // The response is observed on the main thread because both outcomes show a
                        // toast.
                        ServerApi.reportTribe(String.valueOf(tribeId), reasonAdapter.getSelectedItem().name, detailEdit.getText().toString())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(rsp -> onReportResult(rsp), throwable -> {
                                    throwable.printStackTrace();
                                    ToastUtils.show(throwable.getMessage());
                                });

                    }

                    // 举报请求返回
                    void onReportResult(BaseRsp rsp) {
                        // Only code 200 counts as success; any other code shows the server's
                        // description.
                        if (rsp.code == 200) {
                            ToastUtils.show(getString(R.string.report_success));
                        } else {
                            ToastUtils.show(rsp.desc);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty detail text disables submit and resets its color to white; typing enables
                // it again without changing the color.
                if (s.length() == 0) {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(Color.WHITE);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    void onCancelClicked(View view) {
        finish();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        reasonGrid = (CustomGridView) findViewById(R.id.gv_report_reason);
        detailEdit = (EditText) findViewById(R.id.et_report_detail);
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setTextColor(Color.WHITE);

        titleView.setText(R.string.report_tribe);

        String reports = OnlineConfig.getInstance().getReportTribeReasons();
        String[] reportArray;
        // "A#B#C" gives three reasons; "A##B" gives "A", an empty name and "B", and submitReport
        // rejects the empty one if it is picked.
        if (StringUtils.isEmpty(reports))
            reportArray = getResources().getStringArray(R.array.default_report_tribe_reason);
        else
            reportArray = reports.split("#");

        // Each grid item carries only a name, which is what gets sent as the report type.
        ArrayList<ReasonItem> reportHeroList = new ArrayList<>();
        for (String item : reportArray) {
            ReasonItem reasonItem = new ReasonItem();
            reasonItem.name = item;
            reportHeroList.add(reasonItem);
        }

        reasonAdapter = new ReasonAdapter(ReportTribeActivity.this, R.layout.view_grid_select_item,
                reportHeroList);
        reasonGrid.setAdapter(reasonAdapter);
    }
}
