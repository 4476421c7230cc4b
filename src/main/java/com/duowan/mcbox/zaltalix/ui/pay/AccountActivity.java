/*
 * Shows the signed-in user's coin balance and links to charging, charge history, consume history
 * and a help web page. onCreate registers with the event bus, binds the views, fills the balance
 * from AccountManager's cached user info and only then wires the clicks. Later
 * PayEvent.BalanceUpdate events rewrite the same text, and onDestroy unregisters so the bus stops
 * delivering to a finished screen.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity {

  private Button cancelButton;
  private TextView titleText;
  private TextView balanceText;
  private TextView chargeButton;
  private LinearLayout chargeRecordsLayout;
  private LinearLayout consumeRecordsLayout;
  private LinearLayout helpLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pay_account);
    EventBusHelper.register(this);
    // Views must be bound before loadBalance, which writes into balanceText through showBalance.
    bindViews();
    loadBalance();
    bindClicks();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.unregister(this);
  }

  private void bindClicks() {
    cancelButton.setOnClickListener(this::onBackClick);
    chargeButton.setOnClickListener(this::onChargeClick);
    chargeRecordsLayout.setOnClickListener(this::onChargeRecordsClick);
    consumeRecordsLayout.setOnClickListener(this::onConsumeRecordsClick);
    helpLayout.setOnClickListener(this::onHelpClick);
  }

  void onBackClick(View v) {
    finish();
  }

  void onChargeClick(View v) {
    Intent i = new Intent(this, ChargeActivity.class);
    startActivity(i);
  }

  void onChargeRecordsClick(View v) {
    // Both history screens report a stat event before they open; the charge screen opens without
    // one.
    StatReporter.onEvent("charge_page");
    Intent i = new Intent(this, ChargeHistoryListActivity.class);
    startActivity(i);
  }

  void onConsumeRecordsClick(View v) {
    StatReporter.onEvent("consume_page");
    Intent i = new Intent(this, ConsumeHistoryListActivity.class);
    startActivity(i);
  }

  void onHelpClick(View v) {
    // The web screen receives its title and address through the "title" and "rawUrl" extras.
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("title", getString(R.string.help_center));
    i.putExtra("rawUrl", "http://portal.example/api/course/recharge.do");
    startActivity(i);
  }

  private void bindViews() {
    cancelButton = (Button) this.findViewById(R.id.cancel_btn);
    titleText = (TextView) this.findViewById(R.id.title);
    balanceText = (TextView) this.findViewById(R.id.tv_account);
    chargeButton = (TextView) this.findViewById(R.id.bt_charge);
    chargeRecordsLayout = (LinearLayout) this.findViewById(R.id.ll_charge_records);
    consumeRecordsLayout = (LinearLayout) this.findViewById(R.id.ll_consume_records);
    helpLayout = (LinearLayout) this.findViewById(R.id.ll_help);

    titleText.setText(R.string.my_coin);
  }

  /**
   * Dismisses any pay loading screen through PayUtils, then reads the balance from
   * AccountManager's current user info, so a user must be signed in when this runs.
   */
  public void loadBalance() {
    PayUtils.hideLoading(this);

    double balance = AccountManager.getInstance().getUserInfo().getBalance();

    showBalance(balance);
  }

  private void showBalance(double balance) {
    // Pattern "0" drops the fraction using DecimalFormat's default half-even rounding, so 12.5
    // shows as "12" and 13.5 as "14".
    DecimalFormat df = new DecimalFormat("0");
    balanceText.setText(df.format(balance));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PayEvent.BalanceUpdate event) {
    showBalance(event.balance);
  }
}
