/*
 * Confirms and carries out a purchase paid from the user's balance. A user who is not logged in is
 * sent to login and the screen closes. Otherwise the intent extras are read, the balance is
 * fetched, and the result picks one of three views: a consume confirmation, a top-up prompt that
 * opens AutoChargePayActivity, or an in-game "balance too low" notice with no top-up button.
 * Confirming a purchase calls PayApi.consume and posts a ConsumeResultEvent whether it succeeds or
 * fails, and on success it also refreshes the user details and posts a UserInfoUpdateEvent.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.BalanceInfo;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.belnevik.sdk.kpay.KpaySdk;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;

import rx.android.schedulers.AndroidSchedulers;

public class PayActivity extends BaseActivity {
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;
    private LoadingLayout loadingLayout;

    //intent params
    private String label;
    /**
     * Price of this purchase in the same unit as the balance; it defaults to 0 when the extra is
     * absent.
     */
    private double payment;
    private String productName;
    private int propsId;
    private int count;
    private String tipPrefix;
    /**
     * Price before the VIP discount, shown only in the VIP confirmation text.
     */
    private double priceBeforeDiscount;
    private boolean vipDiscount;
    private boolean inGamePayment;
    private TextView extMsgView;
    private String extMsg;
    private String targetUser;

    /**
     * Rounds prices to whole numbers for display using DecimalFormat's default half-even rounding,
     * so 99.6 shows as "100" and 12.5 as "12".
     */
    DecimalFormat priceFormat = new DecimalFormat("0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        if (!AccountManager.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            ToastUtils.showToastRes(R.string.please_login_then_do_other_txt);
        } else {
            // The maintenance dialog closes the screen only when its button is pressed; setup
            // below still runs and the balance is loaded behind it.
            if (!KpaySdk.getInstance().isServiceAvailable()) {
                new DialogBuilder(this).setMode(1)
                        .setTitle(getString(R.string.system_maintenance))
                        .setMessage(getString(R.string.consume_system_maintenance_tip))
                        .setPositiveText(getString(R.string.i_know_text))
                        .setPositiveListener(v -> finish()).show();
            }

            // All extras have defaults, so a missing "payment" yields 0, which onBalanceLoaded
            // treats as bad product data.
            payment = getIntent().getDoubleExtra("payment", 0);
            productName = getIntent().getStringExtra("name");
            propsId = getIntent().getIntExtra("propsId", 0);
            count = getIntent().getIntExtra("count", 0);
            label = getIntent().getStringExtra("label");
            tipPrefix = getIntent().getStringExtra("tip_prefix");
            priceBeforeDiscount = getIntent().getDoubleExtra("priceBeforeDiscount", 0);
            vipDiscount = getIntent().getBooleanExtra("vipDiscount", false);
            inGamePayment = getIntent().getBooleanExtra("inGamePayment", false);
            extMsg = getIntent().getStringExtra("extMsg");
            targetUser = getIntent().getStringExtra("targetUser");

            titleView = (TextView) findViewById(R.id.tv_title);
            messageView = (TextView) findViewById(R.id.tv_msg);
            cancelButton = (Button) findViewById(R.id.bt_cancel);
            confirmButton = (Button) findViewById(R.id.bt_confirm);
            loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
            extMsgView = (TextView) findViewById(R.id.tv_ext_msg);

            if (StringUtils.isEmpty(extMsg)) {
                extMsgView.setVisibility(View.GONE);
            } else {
                extMsgView.setText(Html.fromHtml(extMsg));
            }

            // The retry button in the error state starts the same balance request again.
            loadingLayout.setOnRetryClickListener(view -> loadBalance());

            loadBalance();
        }
    }

    /**
     * Shows the loading state, then delivers the balance response on the main thread; the
     * subscription is registered with addSubscription.
     */
    private void loadBalance() {
        loadingLayout.showLoading();
        addSubscription(PayApi.getBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBalanceLoaded, this::onBalanceError));
    }

    /**
     * Only code 200 counts as a usable balance; any other code goes to
     * PayUtils.handleErrorResponse and the error state with its retry button.
     */
    void onBalanceLoaded(BalanceInfo balance) {
        if (balance.code == 200) {
            StatReporter.onEvent("payActivity", "label:" + label + ",id:" + propsId + ",price:" + payment);
            loadingLayout.showContent();

            // A non-positive price means the product data is unusable, so the user is told and the
            // screen is closed.
            if (payment <= 0) {
                ToastUtils.showToast("商品数据异常，请刷新重试！");
                finish();
            }

            // Compares against balance.data; for example, a payment of 150 with a balance of 80
            // leads to the top-up prompt, and a payment of 80 with the same balance leads to the
            // confirmation.
            if (payment > balance.data) {
                if (inGamePayment) {
                    showInGameBalanceNotEnough(balance.data);
                } else {
                    showBalanceNotEnough(balance.data);
                }
            } else {
                showConsumeConfirm();
            }
        } else {
            PayUtils.handleErrorResponse(this, balance);
            loadingLayout.showError();
        }
    }

    void onBalanceError(Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();
        loadingLayout.showError();
    }

    /**
     * Configures the dialog as a top-up prompt; the balance is captured in the confirm listener so
     * the shortfall can be computed when it is clicked.
     */
    private void showBalanceNotEnough(double balance) {
        titleView.setText("余额不足");
        messageView.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.balance_not_enough_tip), tipPrefix, priceFormat.format(payment))
                )
        );
        cancelButton.setText(R.string.cancel_text);
        cancelButton.setOnClickListener(this::onCancelRechargeClick);
        confirmButton.setText("充值");
        confirmButton.setOnClickListener(v -> onConfirmRechargeClick(balance, v));
    }

    void onCancelRechargeClick(View v) {
        logEvent("p_cancel_recharge");
        finish();
    }

    /**
     * Tops up at least the shortfall, with a floor of 100. For example, payment 150 and balance 80
     * gives 70, which is raised to 100, while payment 500 and balance 80 gives 420. The product id
     * and count are passed so the purchase can continue after the top-up.
     */
    void onConfirmRechargeClick(double balance, View v) {
        logEvent("p_confirm_recharge");
        Intent intent = new Intent(this, AutoChargePayActivity.class);
        double payPrice = payment - balance;
        if (payPrice < 100) {
            payPrice = 100;
        }
        intent.putExtra("payment", payPrice);
        intent.putExtra("productId", propsId);
        intent.putExtra("productCount", count);
        startActivity(intent);
        finish();
    }

    /**
     * In-game purchases cannot top up from here: only the acknowledge button stays and it closes
     * the screen.
     */
    private void showInGameBalanceNotEnough(double balance) {
        titleView.setText("余额不足");
        messageView.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.in_game_balance_not_enough_tip), tipPrefix, priceFormat.format(payment))));
        cancelButton.setText(R.string.i_know_text);
        cancelButton.setOnClickListener(this::onInGameCancelClick);
        confirmButton.setVisibility(View.GONE);
    }

    void onInGameCancelClick(View view) {
        logEvent("p_cancel_recharge");
        finish();
    }

    /**
     * Reports a funnel step only when a label was supplied, keyed as label_propsId; for example,
     * label "skin" and id 12 give the key "skin_12".
     */
    private void logEvent(String eventName) {
        if (StringUtils.isNotBlank(label)) {
            StatReporter.event("consumption_process").put(label + "_" + propsId, eventName).send();
        }
    }

    /**
     * The VIP text, which shows both the original and the discounted price, is used only when the
     * user is VIP and the caller enabled the VIP discount. In both texts an empty targetUser falls
     * back to the user's own nickname.
     */
    private void showConsumeConfirm() {
        titleView.setText(R.string.consume_warn_txt);
        if (AccountManager.getInstance().getUser().isVip() && vipDiscount) {
            messageView.setText(
                    Html.fromHtml(String.format(
                            getString(R.string.vip_consume_tip),
                            StringUtils.isEmpty(targetUser) ? AccountManager.getInstance().getNickName() : targetUser,
                            tipPrefix, priceFormat.format(priceBeforeDiscount), priceFormat.format(payment))));
        } else {
            messageView.setText(
                    Html.fromHtml(String.format(
                            getString(R.string.consume_tip),
                            StringUtils.isEmpty(targetUser) ? AccountManager.getInstance().getNickName() : targetUser,
                            tipPrefix,
                            priceFormat.format(payment))));
        }

        cancelButton.setText(R.string.cancel_text);
        cancelButton.setOnClickListener(this::onCancelConsumeClick);

        confirmButton.setText(R.string.confirm_text);
        confirmButton.setOnClickListener(this::onConfirmConsumeClick);
    }

    void onCancelConsumeClick(View view) {
        logEvent("p_cancel_consumption");
        finish();
    }

    /**
     * A blocking, non-cancelable dialog stays up until onConsumeSuccess or onConsumeError
     * dismisses it, so the purchase cannot be triggered twice from this dialog.
     */
    void onConfirmConsumeClick(View v) {
        logEvent("p_confirm_consumption");
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("购买中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        PayApi.consume(propsId, count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onConsumeSuccess(loadingDialog, info), e -> onConsumeError(loadingDialog, e));
    }

    /**
     * A response counts as a purchase only with code 200. Either way a ConsumeResultEvent is
     * posted with the server's code and message, and the dialog and screen are closed.
     */
    void onConsumeSuccess(LoadingDialog loadingDialog, PayCommonInfo info) {
        if (info.code == 200) {
            StatReporter.event("consumption_success").put("pay_success", "label:" + label + ",id:" + propsId + ",price:" + payment).send();
            loadingDialog.dismiss();
            finish();
            PayUtils.finishPayFlow(this);
            //消费成功广播
            EventBusHelper.post(new ConsumeResultEvent(propsId, info.code, info.message, productName));
            // The user-info event is posted only after the account details are refreshed, so
            // listeners receive the updated balance and VIP state; a refresh failure is only
            // printed.
            AccountManager.getInstance().refreshUserDetail().subscribe(rsp -> {
                UserInfoUpdateEvent event = new UserInfoUpdateEvent();
                event.userInfo = AccountManager.getInstance().getUserInfo();
                EventBusHelper.post(event);
            }, Throwable::printStackTrace);
        } else {
            PayUtils.handleErrorResponse(this, info);
            EventBusHelper.post(new ConsumeResultEvent(propsId, info.code, info.message, productName));
            loadingDialog.dismiss();
            finish();
        }
    }

    /**
     * Transport failures are reported and saved to a file, then sent to listeners as a
     * ConsumeResultEvent with code 999 and the exception message.
     */
    void onConsumeError(LoadingDialog loadingDialog, Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();
        FileUtils.saveError(e, "PayService_consume");
        PayUtils.finishPayFlow(this);
        EventBusHelper.post(new ConsumeResultEvent(propsId, 999, e.getMessage(), productName));
        //消费失败
        loadingDialog.dismiss();
        finish();
    }


    @Override
    protected void onPause() {
        // 不显示切换动画
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
