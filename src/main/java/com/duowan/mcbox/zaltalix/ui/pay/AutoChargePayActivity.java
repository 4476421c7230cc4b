/*
 * Lets the user pay for a coin package through the Kpay SDK, either with an online pay channel or
 * with a phone or game card. onCreate reads the amount and product from the intent. It then zips a
 * PayApi rate request with an Observable fed by the SDK channel callback, and the result fills the
 * channel grid, the card buttons and the price. Confirm or a card button creates a server order
 * and hands its id to the SDK, with cardPayMode telling the shared kpayPayListener which flow
 * started. After a channel payment succeeds, queryOrder is polled every two seconds until it
 * answers 200 or 500.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.ui.pay.PayUtils.ChannelItem;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.OrderInfo;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;
import com.duowan.mconline.core.retrofit.pay.RateInfo;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.StatsReporter;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.listener.ChannelListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.CoinType;
import com.belnevik.sdk.kpay.model.CurrencyType;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayOrder;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AutoChargePayActivity extends BaseActivity {

  private Button cancelButton;
  private TextView titleText;
  private TextView userText;
  private TextView accountText;
  private GridView productGrid;
  private TextView rmbAmountText;
  private TextView chargeButton;
  private LoadingLayout loadingLayout;
  private LinearLayout cardPayContainer;
  private TextView chargeByCardButton;
  private TextView chargeByGameCardButton;

  /**
   * Never emits by itself: subscribing only stores the subscriber in paymentSubscriber, and
   * kpayListener later pushes the SDK's channel lists or its error into it.
   */
  Observable<ChannelData> paymentObservable;
  private Subscriber<? super ChannelData> paymentSubscriber;

  private ChannelAdapter channelAdapter;
  private double payment;
  private int productId;
  private int productCount;
  private double rmbAmount;
  private PayChannel selectedChannel;
  /**
   * Set by createOrder (false) and createCardOrder (true) before each order, so the shared pay
   * callbacks can tell the two flows apart.
   */
  private boolean cardPayMode;
  private Subscription subscription;
  /**
   * Card channels from the last successful load; they are handed to the card pay manager when a
   * card order is created.
   */
  final List<CardChannel> channels = new ArrayList<>();

  DecimalFormat priceFormat = new DecimalFormat("0.00");
  DecimalFormat integerFormat = new DecimalFormat("0");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_auto_charge_pay);
    // When the SDK reports no service, a dialog is shown whose button finishes the activity, but
    // the setup below still runs.
    if (!KpaySdk.getInstance().isServiceAvailable()) {
      new DialogBuilder(this)
          .setStyle(1)
          .setTitle(getString(R.string.system_maintenance))
          .setMessage(getString(R.string.pay_system_maintenance_tip))
          .setPositiveText(getString(R.string.i_know_text))
          .setPositiveListener(v -> finish())
          .show();
    }

    // Missing extras default to zero; a zero payment shows as "0" coins and gives a price of 0.00.
    payment = getIntent().getDoubleExtra("payment", 0);
    productId = getIntent().getIntExtra("productId", 0);
    productCount = getIntent().getIntExtra("productCount", 0);

    findViews();

    // Must exist before loadChannels, which zips it with the rate request.
    initPaymentObservable();

    KpaySdk.getPayManager().setChannelListener(kpayListener);
    KpaySdk.getPayManager().setPayResultListener(kpayPayListener);
    loadChannels();
    bindClicks();
    showUserInfo();
  }

  // Emits the pay methods and channels once the SDK reports them to kpayListener
  private void initPaymentObservable() {
    paymentObservable = Observable.create(new Observable.OnSubscribe<ChannelData>() {
      @Override
      public void call(Subscriber<? super ChannelData> o) {
        bindSubscriber(o);
      }

      public void bindSubscriber(Subscriber<? super ChannelData> subscriber) {
        // Each new subscription replaces the stored subscriber, so after a reload only the latest
        // zip receives the channel data.
        paymentSubscriber = subscriber;
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both listeners were set on the SDK's shared pay manager in onCreate; clearing them stops
    // callbacks into this finished screen.
    KpaySdk.getPayManager().setChannelListener((ChannelListener) null);
    KpaySdk.getPayManager().setPayResultListener((PayResultListener) null);
  }

  private void showUserInfo() {
    // Shows the username with the user id in parentheses, then the package as a whole number of
    // coins.
    userText.setText(String.format("充值账户:%1$s(%2$d)", AccountManager.getInstance().getUsername(),
        AccountManager.getInstance().getUserId()));
    accountText.setText(String.format("%1$s盒币", integerFormat.format(payment)));
  }

  private void bindClicks() {
    cancelButton.setOnClickListener(this::onBackClick);
    productGrid.setOnItemClickListener(this::onChannelSelected);
    chargeButton.setOnClickListener(this::onConfirmClick);
    loadingLayout.setOnRetryClickListener(this::onReloadClick);
    chargeByCardButton.setOnClickListener(this::onPhoneCardClick);
    chargeByGameCardButton.setOnClickListener(this::onGameCardClick);
  }

  void onBackClick(View v) {
    finish();
  }

  void onChannelSelected(AdapterView<?> parent, View view, int position, long id) {
    channelAdapter.notifyDataSetChanged();
    // Reads the grid's checked position rather than the tapped one; in single-choice mode the grid
    // checks the tapped item before calling this listener. The notify call above redraws the cells
    // so the highlight follows the selection.
    ChannelItem item = (ChannelItem) channelAdapter.getItem(productGrid.getCheckedItemPosition());
    selectedChannel = item.channel;
  }

  void onConfirmClick(View v) {
    // Confirming before any channel is tapped only shows a toast.
    if (selectedChannel == null) {
      ToastUtils.show("请选择充值方式");
    } else {
      createOrder(selectedChannel);
    }
  }

  void onReloadClick(View v) {
    loadChannels();
  }

  void onPhoneCardClick(View v) {
    createCardOrder(CardChannel.CardType.PHONE_CARD);
  }

  void onGameCardClick(View v) {
    createCardOrder(CardChannel.CardType.GAME_CARD);
  }

  private void showRmbAmount(double amount) {
    // Stored as well as shown, because createOrder and the SDK payment use this value as the
    // charge amount.
    rmbAmount = amount;
    rmbAmountText.setText(priceFormat.format(amount));
  }

  private void findViews() {
    cancelButton = (Button) this.findViewById(R.id.cancel_btn);
    titleText = (TextView) this.findViewById(R.id.title);
    userText = (TextView) this.findViewById(R.id.tv_user);
    accountText = (TextView) this.findViewById(R.id.tv_account);
    productGrid = (GridView) this.findViewById(R.id.gv_charge_products);
    rmbAmountText = (TextView) this.findViewById(R.id.tv_rmb_amount);
    chargeButton = (TextView) this.findViewById(R.id.bt_charge);
    loadingLayout = (LoadingLayout) this.findViewById(R.id.ll_loading);
    cardPayContainer = (LinearLayout) this.findViewById(R.id.card_pay_container);
    chargeByCardButton = (TextView) this.findViewById(R.id.bt_charge_by_card);
    chargeByGameCardButton = (TextView) this.findViewById(R.id.bt_charge_by_game_card);

    titleText.setText(R.string.charge_coin);
    productGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    channelAdapter = new ChannelAdapter(this);
    productGrid.setAdapter(channelAdapter);
  }

  private void loadChannels() {
    loadingLayout.c();

    // The zip must be subscribed before the SDK call below, because subscribing is what stores
    // paymentSubscriber for kpayListener to feed. Zip waits for both the rate response and the
    // channel data and pairs them into one RateOrder.
    addSubscription(Observable
        .zip(PayApi.getRateInfo(), paymentObservable,
            (rateInfo, data) -> createRateOrder(rateInfo, data))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(order -> onRateOrderLoaded(order), throwable -> onLoadChannelsError(throwable)));

    KpaySdk.getPayManager().loadChannels();
  }

  RateOrder createRateOrder(RateInfo rateInfo, ChannelData data) {
    return new RateOrder(data, rateInfo);
  }

  void onRateOrderLoaded(RateOrder order) {
    if (order.rateInfo.code == 200) {
      loadingLayout.d();
      setChannels(PayUtils.buildChannelItems(order.data.payMethods));
      // The price shown is the coin amount divided by the rate's data field, e.g. 100 coins at a
      // rate of 10 gives 10.00.
      showRmbAmount(payment / order.rateInfo.data);
      // The list is replaced rather than appended to, so a reload does not duplicate card
      // channels.
      channels.clear();
      channels.addAll(order.data.channels);
      // With no card channels, the card container keeps the visibility it has in the layout.
      if (order.data.channels.size() != 0) {
        cardPayContainer.setVisibility(View.VISIBLE);
        boolean supportGameCard = hasChannel(CardChannel.CardType.GAME_CARD, order.data.channels);
        boolean supportPhoneCard = hasChannel(CardChannel.CardType.PHONE_CARD, order.data.channels);
        if (supportGameCard) {
          chargeByGameCardButton.setVisibility(View.VISIBLE);
          DisplayUtils.setMargins(chargeByGameCardButton, 0, 0, 0, 0);
        }
        if (supportPhoneCard) {
          chargeByCardButton.setVisibility(View.VISIBLE);
          DisplayUtils.setMargins(chargeByCardButton, 0, 0, 0, 0);
        }
        // Each visible button first gets zero margins; only when both are shown do they get 8dp,
        // the game card on its left and the phone card on its right.
        if (supportGameCard && supportPhoneCard) {
          DisplayUtils.setMargins(chargeByGameCardButton, DisplayUtils.dpToPx(this, 8), 0, 0, 0);
          DisplayUtils.setMargins(chargeByCardButton, 0, 0, DisplayUtils.dpToPx(this, 8), 0);
        }
      }
    } else {
      loadingLayout.b();
      // A rate code other than 200 is passed to PayUtils.handleError together with the rate info.
      PayUtils.handleError(this, order.rateInfo);
    }
  }

  void onLoadChannelsError(Throwable throwable) {
    StatsReporter.reportError(throwable);
    throwable.printStackTrace();
    loadingLayout.b();
  }

  private boolean hasChannel(CardChannel.CardType type, List<CardChannel> channels) {
    // Stops at the first match; an empty list gives false.
    boolean supported = false;
    for (CardChannel channel : channels) {
      if (channel.getCardType() == type) {
        supported = true;
        break;
      }
    }
    return supported;
  }

  private void setChannels(List<ChannelItem> items) {
    channelAdapter.updateItems(items);
  }

  private void createOrder(PayChannel channel) {
    cardPayMode = false;
    PayLoadingActivity.start(this, getString(R.string.generating_order_id));
    // Channel orders send the chosen product, its count and the amount worked out from the rate;
    // card orders below send zeros for those values.
    PayApi
        .createOrder(2, rmbAmount, productId, productCount, 0)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(info -> onOrderCreated(channel, info), throwable -> generateOrderIdOnError(throwable));
  }

  void onOrderCreated(PayChannel channel, PayCommonInfo payCommonInfo) {
    if (payCommonInfo.code == 200) {
      startKpayPayment((float) rmbAmount, channel, payCommonInfo.data);
      // Posted after the SDK payment is launched, and also in the failure branch, so listeners
      // hear of the order either way.
      EventBusHelper.post(new PayEvent.PayFinished());
    } else {
      PayUtils.handleError(this, payCommonInfo);
      EventBusHelper.post(new PayEvent.PayFinished());
    }
  }

  static void generateOrderIdOnError(Throwable throwable) {
    StatsReporter.reportError(throwable);
    throwable.printStackTrace();
    ToastUtils.show("生成订单号失败: " + throwable.getMessage());
    EventBusHelper.post(new PayEvent.PayFinished());
  }

  private void startKpayPayment(float rmb, PayChannel channel, String orderId) {
    // The SDK order takes the amount as a float and the currency as the ordinal of
    // CurrencyType.RMB; subject and body share a title with the amount to two decimals, e.g. 6.0
    // gives 6.00.
    PayOrder payment = new PayOrder();
    payment.setOrderId(orderId);
    payment.setAmount(rmb);
    payment.setChannelId(channel.getChannelId());
    payment.setChannelType(channel.getChannelType());
    payment.setCurrency(CurrencyType.RMB.ordinal());
    String title = String.format("盒币充值（共%.2f元）", rmb);
    payment.setSubject(title);
    payment.setBody(title);
    KpaySdk.getPayManager().pay(this, payment);
  }

  private void createCardOrder(CardChannel.CardType channel) {
    cardPayMode = true;
    PayLoadingActivity.start(this, getString(R.string.generating_order_id));
    PayApi
        .createOrder(4, 0, 0, 0, 0)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(info -> onCardOrderCreated(channel, info), throwable -> getOrderIdOnError(throwable));
  }

  void onCardOrderCreated(CardChannel.CardType channel, PayCommonInfo payCommonInfo) {
    if (payCommonInfo.code == 200) {
      // Passes the server order id, the card channels kept from the last load, the chosen card
      // type and a coin type to the card pay manager.
      KpaySdk.getCardPayManager().pay(this, payCommonInfo.data, channels, channel,
          CoinType.BOXB);
    } else {
      PayUtils.handleError(this, payCommonInfo);
    }
    EventBusHelper.post(new PayEvent.PayFinished());
  }

  static void getOrderIdOnError(Throwable throwable) {
    StatsReporter.reportError(throwable);
    throwable.printStackTrace();
    EventBusHelper.post(new PayEvent.PayFinished());
    ToastUtils.show("获取订单失败：" + throwable.getMessage());
  }

  private PayResultListener kpayPayListener = new PayResultListener() {

    @Override
    public void onPaySuccess(String orderId) {
      com.c.a.d_2.b("支付成功：" + orderId);
      PayUtils.hideLoading(AutoChargePayActivity.this);
      // In card mode the result screen opens with type 1 and status 0 and this screen closes;
      // otherwise the server is polled for the order's outcome under a loading screen.
      if (cardPayMode) {
        Intent i = new Intent(AutoChargePayActivity.this, PayResultActivity.class);
        i.putExtra("orderId", orderId);
        i.putExtra("type", 1);
        i.putExtra("status", 0);
        startActivity(i);
        finish();
      } else {
        PayLoadingActivity.start(AutoChargePayActivity.this, "购买中...");
        requestOrder(orderId);
      }
      PayUtils.hideLoading(AutoChargePayActivity.this);
      EventBusHelper.post(new PayEvent.PayFinished());
    }

    @Override
    public void onPayFailed(String orderId, int payStatus, String msg) {
      com.c.a.d_2.b("支付失败：\n" +
          "订单号：" + orderId + "\n" +
          "错误码：" + payStatus + "\n" +
          "msg：" + msg);
      Intent intent = new Intent(AutoChargePayActivity.this, PayResultActivity.class);
      // Only these three messages are forwarded as errMsg; any other message reaches the result
      // screen without it.
      if (StringUtils.equals(msg, "下单失败")
          || StringUtils.equals(msg, "扣费失败")
          || StringUtils.equals(msg, "QQ没有安装")) {
        intent.putExtra("errMsg", msg);
      }
      intent.putExtra("orderId", orderId);
      if (cardPayMode) {
        intent.putExtra("type", 1);
      }
      // Status -1 marks failure here, while the success path uses 0 and the pending path uses 1.
      intent.putExtra("status", -1);
      startActivity(intent);
      finish();
      EventBusHelper.post(new PayEvent.PayFinished());
    }

    @Override
    public void onPayPending(final String orderId) {
      com.c.a.d_2.b("支付进行中：" + orderId);
      if (cardPayMode) {
        Intent intent = new Intent(AutoChargePayActivity.this, PayResultActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", 1);
        intent.putExtra("status", 1);
        startActivity(intent);
      } else {
        PayLoadingActivity.start(AutoChargePayActivity.this, getString(R.string.pay_confirming));
        // After two seconds the callback posts PayFinished, shows the confirming toast and hides
        // the loading screen; errors from the timer are ignored.
        Observable.timer(2L, TimeUnit.SECONDS).subscribe(o -> onConfirmDelay(o), throwable -> { });
      }
      finish();
      EventBusHelper.post(new PayEvent.PayFinished());
    }

    void onConfirmDelay(Long o) {
      EventBusHelper.post(new PayEvent.PayFinished());
      ToastUtils.show(getString(R.string.pay_confirming_toast));
      PayUtils.hideLoading(AutoChargePayActivity.this);
    }

    @Override
    public void onPayCancel(String orderId) {
      com.c.a.d_2.b("支付取消：" + orderId);
      EventBusHelper.post(new PayEvent.PayFinished());
    }
  };

  ChannelListener kpayListener = new ChannelListener() {

    @Override
    public void onChannelsLoaded(List<PayChannel> payMethods,
                  List<CardChannel> channels) {
      // Feeds the subscriber stored when loadChannels subscribed, which completes the zip's second
      // input.
      paymentSubscriber.onNext(new ChannelData(payMethods, channels));
    }

    @Override
    public void onError(int code, String message) {
      // An SDK error fails the zip, which leads to onLoadChannelsError.
      paymentSubscriber.onError(new Throwable(message));
      ToastUtils.show(message);
    }
  };

  private void requestOrder(String orderId) {
    // A new query starts only when none exists or the last one is done, so a retry timer never
    // stacks a second request on a running one.
    if (subscription == null || SubscriptionUtil.isDone(subscription)) {
      addSubscription(subscription = PayApi
          .queryOrder(orderId)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> onOrderResult(orderId, result), throwable -> onOrderError(orderId, throwable)));
    }
  }

  void onOrderResult(String orderId, OrderInfo result) {
    loadingLayout.d();
    // Code 200 means the purchase went through and 500 means it failed; both post OrderFinished
    // with the product id and the code, then close the screen. Any other code counts as still
    // processing and is queried again after two seconds.
    if (result.code == 200) {
      com.c.a.d_2.b("购买成功");
      EventBusHelper.post(new PayEvent.PayFinished());
      PayUtils.hideLoading(this);
      EventBusHelper.post(new PayEvent.OrderFinished(productId, result.code, orderId));
      finish();
    } else if (result.code == 500) {
      com.c.a.d_2.b("购买失败：" + result.message);
      EventBusHelper.post(new PayEvent.PayFinished());
      EventBusHelper.post(new PayEvent.OrderFinished(productId, result.code, orderId));
      finish();
    } else {
      com.c.a.d_2.b("购买中：" + result.code + "," + result.message);
      Observable.timer(2L, TimeUnit.SECONDS).subscribe(o -> onDelayedOrderRetry(orderId, o));
    }
  }

  void onDelayedOrderRetry(String orderId, Long o) {
    requestOrder(orderId);
  }

  void onOrderError(String orderId, Throwable throwable) {
    StatsReporter.reportError(throwable);
    throwable.printStackTrace();
    loadingLayout.b();
    // A network error also retries after two seconds through requestOrder's guard, so polling goes
    // on until a 200 or 500 answer arrives.
    Observable.timer(2L, TimeUnit.SECONDS).subscribe(o -> onDelayedOrderPoll(orderId, o));
  }

  void onDelayedOrderPoll(String orderId, Long o) {
    requestOrder(orderId);
  }

  /**
   * Holds both lists from one SDK channel callback so they travel through the zip together.
   */
  class ChannelData {
    public List<PayChannel> payMethods;
    public List<CardChannel> channels;

    public ChannelData(List<PayChannel> payMethods,
                       List<CardChannel> channels) {
      this.payMethods = payMethods;
      this.channels = channels;
    }
  }

  /**
   * Pairs the rate response with the channel data for onRateOrderLoaded.
   */
  class RateOrder {
    public ChannelData data;
    public RateInfo rateInfo;

    public RateOrder(ChannelData data, RateInfo rateInfo) {
      this.data = data;
      this.rateInfo = rateInfo;
    }
  }

  public class ChannelAdapter extends com.zhy.a.a.a_2<ChannelItem> {

    public ChannelAdapter(Context context) {
      super(context, R.layout.item_pay_channel, new ArrayList<ChannelItem>());
    }

    public void updateItems(List<ChannelItem> items) {
      d = items;
      LinearLayout.LayoutParams params =
          (LinearLayout.LayoutParams) productGrid.getLayoutParams();
      // Rounds up at three items per row, e.g. 4 items give 2 rows and 150dp, and 3 items give 1
      // row and 75dp; the grid height is set by hand so every row fits.
      int rows = (d.size() + 2) / 3;
      params.height = DisplayUtils.dpToPx(AutoChargePayActivity.this, rows * 75);
      productGrid.setLayoutParams(params);
      notifyDataSetChanged();
    }

    @Override
    protected void a(com.zhy.a.a.c_2 holder, ChannelItem item, int position) {
      holder.a(R.id.tv_name, item.info.name);
      holder.a(R.id.iv_channel, item.info.icon);
      // The checked cell gets the filled green background and a white name; all others get the
      // outlined background and the base text color.
      if (productGrid.getCheckedItemPosition() == position) {
        holder.a().setBackgroundResource(R.drawable.corner_radius10_green_shape);
        holder.b(R.id.tv_name, Color.WHITE);
      } else {
        holder.a().setBackgroundResource(R.drawable.corner_radius10_green_shape_stroke);
        holder.b(R.id.tv_name, getResources().getColor(R.color.base_text));
      }
    }
  }
}
