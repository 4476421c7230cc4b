/*
 * Shows the outcome of a top-up order and polls the server until the order is settled. The
 * "status" and "type" extras choose the first view: a spinner, a pending notice, or a failure
 * shown straight away with no query. Each query result either shows success details, shows
 * failure, or shows pending and queries again two seconds later; network errors also retry after
 * two seconds. The buttons lead to the account screen, the top-up screen, the help page, or the
 * unfinished tab of the top-up history.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.OrderInfo;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.FriendUtil;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PayResultActivity extends BaseActivity {
    private TextView titleView;
    private Button confirmButton;
    private ImageView statusImage;
    private TextView statusText;
    private TextView pendingText;
    private LinearLayout successInfo;
    private TextView orderIdView;
    private TextView channelView;
    private TextView accountView;
    private TextView amountView;
    private TextView timeView;
    private TextView resultView;
    private TextView failInfoView;
    private Button continueButton;
    private TextView balanceQueryButton;
    private LoadingLayout loadingLayout;
    private Button cancelButton;
    // 传入参数
    private String orderId;
    /**
     * Status from the caller: 0 and 1 start a server query, and any other value is shown as a
     * failure.
     */
    private int status;
    /**
     * Top-up kind: 0 is a regular top-up and anything else is treated as a prepaid card, which
     * changes the title and how status 1 is first shown.
     */
    private int type;
    private String errMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        orderId = getIntent().getStringExtra("orderId");
        status = getIntent().getIntExtra("status", 0);
        type = getIntent().getIntExtra("type", 0);
        errMsg = getIntent().getStringExtra("errMsg");

        initViews();

        // For example, status 1 with type 0 shows the spinner until the query answers, while
        // status 1 with type 2 shows the pending notice at once and still queries.
        if (0 == status || (1 == status && 0 == type)) {
            loadingLayout.showLoading();
            queryOrder();
        } else if (1 == status) {
            showPending();
            queryOrder();
        } else {
            showFailure();
        }
    }

    /**
     * Starts a query only when subscriptions is null or SubscriptionUtil.isDone reports it is not
     * done; otherwise no request is made.
     */
    private void queryOrder() {
        if (subscriptions == null || !SubscriptionUtil.isDone(subscriptions)) {
            addSubscription(PayApi.queryOrder(orderId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onOrderResult, this::onQueryError));
        }
    }

    /**
     * Code 200 means paid and 500 means failed; any other code is treated as still processing and
     * polled again after 2 seconds, so polling continues until one of those two codes arrives.
     */
    void onOrderResult(OrderInfo result) {
        if (result.code == 200) {
            showSuccess(result.data);
        } else if (result.code == 500) {
            showFailure();
        } else {
            showPending();
            Observable.timer(2L, TimeUnit.SECONDS)
                    .subscribe(this::onRetryDelayed);
        }
        loadingLayout.showContent();
    }

    void onRetryDelayed(Long l) {
        queryOrder();
    }

    /**
     * Shows the error view with its retry button and also retries on its own after 2 seconds.
     */
    void onQueryError(Throwable e) {
        e.printStackTrace();
        loadingLayout.showError();
        Observable.timer(2L, TimeUnit.SECONDS)
                .subscribe(this::onQueryDelayed);
    }

    void onQueryDelayed(Long l) {
        queryOrder();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        confirmButton = (Button) findViewById(R.id.btn);
        statusImage = (ImageView) findViewById(R.id.iv_img);
        statusText = (TextView) findViewById(R.id.tv_text);
        pendingText = (TextView) findViewById(R.id.tv_pending);
        successInfo = (LinearLayout) findViewById(R.id.ll_success_info);
        orderIdView = (TextView) findViewById(R.id.tv_order_id);
        channelView = (TextView) findViewById(R.id.tv_channel);
        accountView = (TextView) findViewById(R.id.tv_account);
        amountView = (TextView) findViewById(R.id.tv_amount);
        timeView = (TextView) findViewById(R.id.tv_time);
        resultView = (TextView) findViewById(R.id.tv_result);
        failInfoView = (TextView) findViewById(R.id.tv_fail_info);
        continueButton = (Button) findViewById(R.id.bt_continue);
        balanceQueryButton = (TextView) findViewById(R.id.bt_query_balance);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);

        loadingLayout.setOnRetryClickListener(this::onRetryClick);

        cancelButton.setVisibility(View.GONE);

        if (0 == type) {
            titleView.setText("充值盒币");
        } else {
            titleView.setText("充值卡充值");
        }

        // The finish button opens the account screen with CLEAR_TOP, so an existing
        // AccountActivity in the task is reused and the screens above it are closed.
        confirmButton.setOnClickListener(this::onAccountClick);
        confirmButton.setText(R.string.finish_base);

        continueButton.setOnClickListener(this::onChargeClick);
    }

    void onRetryClick(View view) {
        loadingLayout.showLoading();
        queryOrder();
    }

    void onAccountClick(View v) {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        PayUtils.finishPayFlow(this);
        finish();
    }

    void onChargeClick(View v) {
        Intent intent = new Intent(this, ChargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Fills the receipt. The amount uses "0.##", so 10.0 shows "10" and 3.456 shows "3.46";
     * orderTime is parsed as epoch milliseconds in a decimal string.
     */
    private void showSuccess(OrderInfo.DataBean data) {
        statusImage.setImageResource(R.drawable.charge_success);
        statusText.setText("恭喜你，充值成功！");
        statusText.setTextColor(getResources().getColor(R.color.base_text));
        pendingText.setVisibility(View.GONE);
        successInfo.setVisibility(View.VISIBLE);
        failInfoView.setVisibility(View.GONE);
        balanceQueryButton.setVisibility(View.VISIBLE);
        balanceQueryButton.setText("查询余额");
        balanceQueryButton.setOnClickListener(this::onViewAccountClick);

        orderIdView.setText(data.orderId);
        channelView.setText(data.channelName);
        accountView.setText(AccountManager.getInstance().getNickName());
        DecimalFormat df = new DecimalFormat("0.##");
        amountView.setText(String.format("%1$s盒币", df.format(data.hebiPrice)));
        timeView.setText(FriendUtil.formatTime(Long.parseLong(data.orderTime)));
        resultView.setText("充值成功");
    }

    void onViewAccountClick(View v) {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        PayUtils.finishPayFlow(this);
        finish();
    }

    /**
     * The default failure text is replaced by the caller's errMsg when one is given.
     */
    private void showFailure() {
        statusImage.setImageResource(R.drawable.charge_failed);
        statusText.setText("充值失败");
        statusText.setTextColor(Color.parseColor("#f2503b"));
        pendingText.setVisibility(View.GONE);
        successInfo.setVisibility(View.GONE);
        failInfoView.setVisibility(View.VISIBLE);
        failInfoView.setText("充值过程中出现了某些问题导致充值不成功，请稍后再试。");
        if (!StringUtils.isEmpty(errMsg)) {
            failInfoView.setText(errMsg);
        }
        balanceQueryButton.setVisibility(View.VISIBLE);
        balanceQueryButton.setText("充值问题，点此寻求帮助");
        balanceQueryButton.setOnClickListener(this::onHelpClick);
    }

    void onHelpClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.help_center));
        intent.putExtra("rawUrl", "http://help.example/api/course/detail.do?id=40");
        startActivity(intent);
        finish();
    }

    /**
     * Uses the success image with pending text; the button leads to the unfinished top-up history.
     */
    private void showPending() {
        statusImage.setImageResource(R.drawable.charge_success);
        statusText.setText("充值请求提交成功");
        statusText.setTextColor(getResources().getColor(R.color.base_text));
        pendingText.setVisibility(View.VISIBLE);
        successInfo.setVisibility(View.GONE);
        failInfoView.setVisibility(View.GONE);
        balanceQueryButton.setVisibility(View.VISIBLE);
        balanceQueryButton.setText("查询充值结果");
        balanceQueryButton.setOnClickListener(this::onHistoryClick);
    }

    void onHistoryClick(View v) {
        Intent intent = new Intent(this, ChargeHistoryListActivity.class);
        // Page 1 opens ChargeHistoryListActivity on its unfinished tab.
        intent.putExtra("page", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
