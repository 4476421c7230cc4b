/*
 * Runs a coin top-up screen. It loads the preset packages, the user's balance, a coin-to-yuan rate
 * and the available payment channels together. The user then picks a package or types a coin
 * count, and pays through a chosen channel or with a phone or game card. Loading zips three PayApi
 * requests with an observable fed by the KpaySdk channel listener, so content appears only after
 * all four results arrive. A purchase runs from the charge click to a channel dialog, then to
 * server order creation, then to the SDK payment, whose result listener opens PayResultActivity
 * with a status code. The fields amount, isPackageSelected, selectedPackage and isCardPayment
 * carry the user's choice between these asynchronous steps.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.adapter.ChannelAdapter;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.ui.dialog.PayChannelDialog;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.BalanceInfo;
import com.duowan.mconline.core.retrofit.pay.PackageListInfo;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;
import com.duowan.mconline.core.retrofit.pay.RateInfo;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.listener.ChannelListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.CoinType;
import com.belnevik.sdk.kpay.model.CurrencyType;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayOrder;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Top-up activity; the SDK listeners and the event bus registration set up in onCreate are
 * released in onDestroy.
 */
public class ChargeActivity extends BaseActivity {
    private Button cancelButton;
    private TextView titleView;
    private TextView userView;
    private TextView accountView;
    private GridView productGrid;
    private TextView rmbAmountView;
    private TextView chargeButton;
    private LoadingLayout loadingLayout;
    private LinearLayout cardPayContainer;
    private TextView chargeByCardButton;
    private TextView chargeByGameCardButton;

    /**
     * Wallet-style channels in the same order as the names shown in the channel dialog, so a
     * dialog position indexes straight into this list.
     */
    final List<PayUtils.ChannelItem> channelItems = new ArrayList<>();
    /**
     * Card channels from the last successful load; the whole list is handed to the card pay
     * manager when a card order is created.
     */
    final List<CardChannel> channels = new ArrayList<>();
    private PackageAdapter packageAdapter;

    /**
     * Formats yuan with two decimals, e.g. 12.5 is shown as "12.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Formats the coin balance as a whole number, e.g. 1234.6 is shown as "1235".
     */
    DecimalFormat coinFormat = new DecimalFormat("0");

    /**
     * Amount to pay in yuan, written only through setAmount so the on-screen total stays in step;
     * zero means nothing usable is chosen yet.
     */
    private double amount;
    /**
     * Coins per yuan from the rate API; a typed coin count is divided by it to get yuan.
     */
    private int coinRate;
    /**
     * True when a preset package is chosen, so createOrder sends the package id instead of the
     * typed amount.
     */
    private boolean isPackageSelected;
    private PackageListInfo.DataBean selectedPackage;
    /**
     * Set by createOrder (false) or createCardOrder (true) before the SDK is called, and read
     * later by payResultListener to add the card marker to the result screen.
     */
    private boolean isCardPayment;

    /**
     * Emits nothing on its own; its create callback only stores the subscriber so that
     * orderListener can push the loaded channels into the zip in loadPayInfo.
     */
    Observable<PayChannels> chargeObservable;
    /**
     * Last subscriber attached to chargeObservable; it must be set before the SDK reports
     * channels, which loadPayInfo ensures by subscribing before calling loadChannels.
     */
    private Subscriber<? super PayChannels> chargeSubscriber;

    /**
     * Bridges the SDK's callback into Rx: a channel list completes the fourth input of the zip,
     * while an error fails the zip so onPayInfoError shows the retry layout.
     */
    ChannelListener orderListener = new ChannelListener() {
        @Override
        public void onChannelsLoaded(List<PayChannel> payTypes, List<CardChannel> channels) {
            chargeSubscriber.onNext(new PayChannels(payTypes, channels));
        }

        @Override
        public void onError(int code, String errMsg) {
            chargeSubscriber.onError(new Throwable(errMsg));
            ToastUtils.show(errMsg);
        }
    };

    /**
     * Receives the SDK's payment outcome and maps it to PayResultActivity extras: status 0 for
     * success, 1 for pending and -1 for failure, plus type 1 when the payment was by card.
     */
    private PayResultListener payResultListener = new PayResultListener() {
        @Override
        public void onPaySuccess(String orderId) {
            // Success opens the result screen and hides the loading view; PayLoadingFinished is
            // posted on this path as on the other outcomes.
            com.c.a.d_2.b("支付成功：" + orderId);
            trackEvent("2_charge_success");
            Intent intent = new Intent(ChargeActivity.this, PayResultActivity.class);
            intent.putExtra("orderId", orderId);
            if (isCardPayment) {
                intent.putExtra("type", 1);
            }
            intent.putExtra("status", 0);
            startActivity(intent);
            PayUtils.hideLoading(ChargeActivity.this);
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        }

        @Override
        public void onPayPending(String orderId) {
            com.c.a.d_2.b("支付进行中：" + orderId);
            trackEvent("2_charge_pending");
            // Card payments show the pending result screen at once; other channels show a
            // confirming loading screen and, after a two-second delay, a toast.
            if (isCardPayment) {
                Intent intent = new Intent(ChargeActivity.this, PayResultActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("type", 1);
                intent.putExtra("status", 1);
                startActivity(intent);
            } else {
                PayLoadingActivity.start(ChargeActivity.this, getString(R.string.pay_confirming));
                // 等待 2 秒后提示确认中
                Observable.timer(2L, TimeUnit.SECONDS).subscribe(this::onPendingDelay, Throwable::printStackTrace);
            }
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        }

        // Runs when the two-second timer fires; it posts PayLoadingFinished again and hides the
        // loading view started just before.
        void onPendingDelay(Long delay) {
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
            ToastUtils.show(getString(R.string.pay_confirming_toast));
            PayUtils.hideLoading(ChargeActivity.this);
        }

        @Override
        public void onPayCancel(String orderId) {
            com.c.a.d_2.b("支付取消：" + orderId);
            // Cancellation only records the event and posts PayLoadingFinished; no result screen
            // is opened.
            trackEvent("2_charge_cancel");
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        }

        @Override
        public void onPayFailed(String orderId, int errCode, String errMsg) {
            com.c.a.d_2.b("支付失败：\n" + "订单号：" + orderId + "\n" + "错误码：" + errCode + "\n" + "msg：" + errMsg);
            trackEvent("2_charge_error");
            Intent intent = new Intent(ChargeActivity.this, PayResultActivity.class);
            // Only these three messages are passed on as errMsg; any other failure opens the
            // result screen without it.
            if (StringUtils.equals(errMsg, "下单失败") || StringUtils.equals(errMsg, "扣费失败") || StringUtils.equals(errMsg, "QQ没有安装")) {
                intent.putExtra("errMsg", errMsg);
            }
            intent.putExtra("orderId", orderId);
            if (isCardPayment) {
                intent.putExtra("type", 1);
            }
            intent.putExtra("status", -1);
            startActivity(intent);
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        }
    };

    /**
     * Holder pairing the SDK's wallet channels with its card channels so both travel through the
     * zip as one value.
     */
    class PayChannels {
        public List<PayChannel> payTypes;
        public List<CardChannel> channelList;

        public PayChannels(List<PayChannel> payTypes, List<CardChannel> channelList) {
            this.payTypes = payTypes;
            this.channelList = channelList;
        }
    }

    /**
     * Bundle of the four zipped results handed to onPayInfoLoaded.
     */
    class PayParams {
        public PayChannels channels;
        public PackageListInfo packageInfo;
        public BalanceInfo balanceInfo;
        public RateInfo rateInfo;

        public PayParams(PayChannels channels, PackageListInfo packageInfo, BalanceInfo balanceInfo, RateInfo rateInfo) {
            this.channels = channels;
            this.packageInfo = packageInfo;
            this.balanceInfo = balanceInfo;
            this.rateInfo = rateInfo;
        }
    }

    /**
     * Grid adapter whose final row is a custom-amount slot appended by setPackages; convert treats
     * the last position specially.
     */
    public class PackageAdapter extends CommonAdapter<PackageListInfo.DataBean> {

        public PackageAdapter(Context context) {
            super(context, R.layout.item_pay_package, new ArrayList<>());
        }

        /**
         * Takes the caller's list as the adapter data and appends an empty DataBean as the custom
         * slot, then sizes the grid to fit all rows so it never scrolls inside the page.
         */
        public void setPackages(List<PackageListInfo.DataBean> packages) {
            mDatas = packages;
            // 添加自定义选项
            mDatas.add(new PackageListInfo.DataBean());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) productGrid.getLayoutParams();
            int columnCount = 3;
            // Ceiling division: 5 packages plus the custom slot give 6 items, so (6+2)/3 = 2 rows
            // and a height of 150dp; 7 items give 3 rows and 225dp.
            int lower = (mDatas.size() + columnCount - 1) / columnCount;
            params.height = DisplayUtils.dpToPx(ChargeActivity.this, lower * 75);
            productGrid.setLayoutParams(params);
            notifyDataSetChanged();
        }

        /**
         * Draws a grid cell from the grid's checked position, so it depends on onProductItemClick
         * calling notifyDataSetChanged after the check changes.
         */
        @Override
        protected void convert(ViewHolder holder, PackageListInfo.DataBean dataBean, int position) {
            holder.a(R.id.ll_package, true);
            holder.a(R.id.et_amount, false);
            holder.a(R.id.tv_name, dataBean.name);
            holder.a(R.id.tv_price, String.format("￥%1$s元", priceFormat.format(dataBean.price)));

            // The custom slot keeps the outlined background; when checked it swaps to the number
            // field, focuses it and opens the keyboard.
            if (position == mDatas.size() - 1) {
                holder.getConvertView().setBackgroundResource(R.drawable.corner_radius10_green_shape_stroke);

                if (productGrid.getCheckedItemPosition() == position) {
                    holder.a(R.id.ll_package, false);
                    holder.a(R.id.et_amount, true);
                    holder.getView(R.id.et_amount).requestFocus();
                    InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(holder.getView(R.id.et_amount), 0);
                } else {
                    holder.b(R.id.tv_name, getResources().getColor(R.color.green_normal_jp));
                    holder.b(R.id.tv_price, getResources().getColor(R.color.base_text));
                    holder.a(R.id.tv_name, "其他");
                    holder.a(R.id.tv_price, "输入盒币数量");
                }
            } else {
                // Preset cells show a filled background with white and yellow text when checked,
                // and the outlined style otherwise.
                if (productGrid.getCheckedItemPosition() == position) {
                    holder.getConvertView().setBackgroundResource(R.drawable.corner_radius10_green_shape);
                    holder.b(R.id.tv_name, 0xffffffff);
                    holder.b(R.id.tv_price, Color.parseColor("#fee300"));
                } else {
                    holder.getConvertView().setBackgroundResource(R.drawable.corner_radius10_green_shape_stroke);
                    holder.b(R.id.tv_name, getResources().getColor(R.color.green_normal_jp));
                    holder.b(R.id.tv_price, getResources().getColor(R.color.base_text));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_charge);

        // The maintenance dialog does not stop the setup that follows; the activity closes only
        // when the user confirms.
        if (!KpaySdk.getConfig().isAvailable()) {
            new DialogBuilder(this)
                    .setType(1)
                    .setTitle(getString(R.string.system_maintenance))
                    .setMessage(getString(R.string.pay_system_maintenance_tip))
                    .setConfirmText(getString(R.string.i_know_text))
                    .setOnConfirmListener(view -> finish())
                    .show();
        }

        trackEvent("0_charge_open");

        EventBusHelper.register(this);

        bindViews();

        // Must run before loadPayInfo, which zips chargeObservable.
        createChargeObservable();

        // Listeners are registered before loadPayInfo triggers loadChannels, so the channel
        // callback has somewhere to go.
        KpaySdk.getPayManager().setChannelListener(orderListener);
        KpaySdk.getPayManager().setPayResultListener(payResultListener);

        loadPayInfo();
        bindListeners();
        showAccount();
    }

    /**
     * 创建支付渠道信息的 Observable
     */
    private void createChargeObservable() {
        chargeObservable = Observable.<PayChannels>create(ChargeActivity.this::onAttachToSubscriber);
    }

    /**
     * 关联订阅器
     */
    void onAttachToSubscriber(Subscriber<? super PayChannels> subscriber) {
        chargeSubscriber = subscriber;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears both SDK listeners so the SDK no longer calls back into this destroyed activity.
        KpaySdk.getPayManager().setChannelListener((ChannelListener) null);
        KpaySdk.getPayManager().setPayResultListener((PayResultListener) null);
        EventBusHelper.unregister(this);
    }

    /**
     * 展示用户帐号
     */
    private void showAccount() {
        userView.setText(String.format("账户:%1$s(%2$d)",
                AccountManager.getInstance().getNickName(),
                AccountManager.getInstance().getUid()));
    }

    /**
     * 显示余额
     */
    private void showAmount(double coinCount) {
        accountView.setText(String.format("%1$s盒币", coinFormat.format(coinCount)));
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCloseClick);
        productGrid.setOnItemClickListener(this::onProductItemClick);
        chargeButton.setOnClickListener(this::onChargeClick);
        loadingLayout.setOnRetryClickListener(this::onRefreshClick);
        chargeByCardButton.setOnClickListener(this::onPhoneCardClick);
        chargeByGameCardButton.setOnClickListener(this::onGameCardClick);
    }

    void onCloseClick(View v) {
        finish();
    }

    /**
     * Handles a grid tap, after GridView has already updated the checked position. The last
     * position switches to typed input, and any other position selects a preset package.
     */
    void onProductItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Redraws the grid so convert reflects the new checked position, e.g. revealing the custom
        // number field.
        packageAdapter.notifyDataSetChanged();
        if (position == packageAdapter.getCount() - 1) {
            EditText editText = (EditText) view.findViewById(R.id.et_amount);
            // An empty field counts as 0 coins, so the total resets to 0.00 until the user types.
            double amount = StringUtils.isEmpty(editText.getText().toString()) ? 0 : Double.parseDouble(editText.getText().toString());
            // With a rate of 100, 250 typed coins become 2.50 yuan.
            setAmount(amount / coinRate);
            isPackageSelected = false;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty or non-positive input is cleared and the total is reset to zero.
                    if (StringUtils.isEmpty(s.toString()) || Double.parseDouble(s.toString()) <= 0) {
                        s.clear();
                        setAmount(0);
                        return;
                    }

                    double amount = Double.parseDouble(s.toString());
                    setAmount(amount / coinRate);
                }
            });
        } else {
            isPackageSelected = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }

            // Package prices are already in yuan, so no rate division is applied here.
            setAmount(((PackageListInfo.DataBean) packageAdapter.getItem(productGrid.getCheckedItemPosition())).price);
            selectedPackage = (PackageListInfo.DataBean) packageAdapter.getItem(productGrid.getCheckedItemPosition());
        }
    }

    /**
     * Validates the choice before payment. A zero amount is rejected. A typed amount under 1 yuan
     * is also rejected; with a rate of 100, 99 coins make 0.99 yuan and are refused.
     */
    void onChargeClick(View v) {
        if (amount <= 0) {
            ToastUtils.show("请选择充值套餐");
            return;
        }
        if (amount > 0 && amount < 1 && !isPackageSelected) {
            ToastUtils.show("单次充值不能少于100盒币");
            return;
        }

        // 显示支付渠道选择框
        showPayChannelDialog();
    }

    /**
     * Retry from the error layout reruns the whole four-part load.
     */
    void onRefreshClick(View v) {
        loadPayInfo();
    }

    void onPhoneCardClick(View v) {
        createCardOrder(CardChannel.CardType.PHONE_CARD);
    }

    void onGameCardClick(View v) {
        createCardOrder(CardChannel.CardType.GAME_CARD);
    }

    /**
     * 设置充值金额
     */
    private void setAmount(double amount) {
        this.amount = amount;
        rmbAmountView.setText(priceFormat.format(amount));
    }

    /**
     * 视图绑定
     */
    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        userView = (TextView) findViewById(R.id.tv_user);
        accountView = (TextView) findViewById(R.id.tv_account);

        productGrid = (GridView) findViewById(R.id.gv_charge_products);

        rmbAmountView = (TextView) findViewById(R.id.tv_rmb_amount);
        chargeButton = (TextView) findViewById(R.id.bt_charge);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        cardPayContainer = (LinearLayout) findViewById(R.id.card_pay_container);
        chargeByCardButton = (TextView) findViewById(R.id.bt_charge_by_card);
        chargeByGameCardButton = (TextView) findViewById(R.id.bt_charge_by_game_card);

        titleView.setText(R.string.charge_coin);
        productGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        packageAdapter = new PackageAdapter(this);
        productGrid.setAdapter(packageAdapter);
    }

    /**
     * 加载支付相关信息
     */
    private void loadPayInfo() {
        loadingLayout.showLoading();
        addSubscription(Observable.zip(PayApi.getPackageList(), PayApi.getBalance(), PayApi.getRate(), chargeObservable, this::zipPayInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPayInfoLoaded, this::onPayInfoError)
        );
        // Called after the zip is subscribed, so chargeSubscriber is already assigned when
        // orderListener fires.
        KpaySdk.getPayManager().loadChannels();
    }

    /**
     * 合并信息，用于处理
     */
    PayParams zipPayInfo(PackageListInfo o1, BalanceInfo o2, RateInfo o3, PayChannels o4) {
        return new PayParams(o4, o1, o2, o3);
    }

    /**
     * 加载相关信息处理
     */
    void onPayInfoLoaded(PayParams payParams) {
        // All three server responses must report 200 before anything is shown. Otherwise each one
        // goes to PayUtils.handleError and the retry layout is displayed.
        if (payParams.packageInfo.code == 200 && payParams.rateInfo.code == 200 && payParams.balanceInfo.code == 200) {

            loadingLayout.showContent();
            updatePackages(payParams.packageInfo.data);
            coinRate = payParams.rateInfo.data;
            showAmount(payParams.balanceInfo.data);

            // Both lists are cleared first so a retry replaces the earlier channels instead of
            // appending to them.
            channelItems.clear();
            channelItems.addAll(PayUtils.buildChannelItems(payParams.channels.payTypes));

            channels.clear();
            channels.addAll(payParams.channels.channelList);

            // 卡支付
            if (payParams.channels.channelList.size() != 0) {
                cardPayContainer.setVisibility(View.VISIBLE);
                boolean hasGameCard = hasChannel(CardChannel.CardType.GAME_CARD, payParams.channels.channelList);
                boolean hasPhoneCard = hasChannel(CardChannel.CardType.PHONE_CARD, payParams.channels.channelList);
                if (hasGameCard) {
                    chargeByGameCardButton.setVisibility(View.VISIBLE);
                    DisplayUtils.setMargins(chargeByGameCardButton, 0, 0, 0, 0);
                }
                if (hasPhoneCard) {
                    chargeByCardButton.setVisibility(View.VISIBLE);
                    DisplayUtils.setMargins(chargeByCardButton, 0, 0, 0, 0);
                }

                if (hasGameCard && hasPhoneCard) {
                    DisplayUtils.setMargins(chargeByGameCardButton, DisplayUtils.dpToPx(this, 8), 0, 0, 0);
                    DisplayUtils.setMargins(chargeByCardButton, 0, 0, DisplayUtils.dpToPx(this, 8), 0);
                }
            }
        } else {
            loadingLayout.showError();

            // Each of the three responses is passed to the error handler, including ones that
            // returned 200.
            PayUtils.handleError(this, payParams.packageInfo);
            PayUtils.handleError(this, payParams.rateInfo);
            PayUtils.handleError(this, payParams.balanceInfo);
        }
    }

    /**
     * 加载信息出错
     */
    void onPayInfoError(Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();

        loadingLayout.showError();
    }

    /**
     * Returns true as soon as one channel matches the card type; an empty list gives false.
     */
    private boolean hasChannel(CardChannel.CardType cardType, List<CardChannel> channels) {
        boolean hasCard = false;
        for (CardChannel channel : channels) {
            if (channel.getCardType() == cardType) {
                hasCard = true;
                break;
            }
        }

        return hasCard;
    }

    /**
     * 更新预设套餐
     */
    private void updatePackages(List<PackageListInfo.DataBean> packageListInfos) {
        packageAdapter.setPackages(packageListInfos);
    }

    /**
     * 显示支付渠道
     */
    private void showPayChannelDialog() {
        ArrayList<String> items = new ArrayList<>();
        for (PayUtils.ChannelItem item : channelItems) {
            items.add(item.info.name);
        }
        ChannelAdapter adapter = new ChannelAdapter(this, items);
        PayChannelDialog dialog = new PayChannelDialog(this);
        dialog
                .setAdapter(adapter)
                .setOnCloseClickListener(view -> dialog.dismiss())
                .setTitle("选择付款方式")
                .setOnItemClickListener((parent, view, itemPosition, itemId) -> onChannelItemClick(dialog, parent, view, itemPosition, itemId))
                .initView()
                .build()
                .show();
    }

    /**
     * itemPosition indexes channelItems directly, relying on the dialog showing the names in the
     * same order.
     */
    void onChannelItemClick(PayChannelDialog dialog, AdapterView<?> parent, View view, int itemPosition, long itemId) {
        createOrder(channelItems.get(itemPosition).channel);

        dialog.dismiss();
    }

    /**
     * 创建订单
     */
    private void createOrder(PayChannel channel) {
        isCardPayment = false;
        PayLoadingActivity.start(this, getString(R.string.generating_order_id));
        if (isPackageSelected) {
            PayApi.createOrder(1, 0, 0, 0, selectedPackage.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(payInfo -> onPackageOrderCreated(channel, payInfo), ChargeActivity::onPackageOrderError);
        } else {
            PayApi.createOrder(3, amount, 0, 0, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(payInfo -> onAmountOrderCreated(channel, payInfo), ChargeActivity::onAmountOrderError);
        }
    }

    /**
     * 套餐订单创建结果处理
     */
    void onPackageOrderCreated(PayChannel channel, PayCommonInfo payInfo) {
        if (payInfo.code == 200) {
            startKpayPayment((float) selectedPackage.price, channel, payInfo.data);
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        } else {
            PayUtils.handleError(this, payInfo);
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        }
    }

    /**
     * 套餐订单创建失败
     */
    static void onPackageOrderError(Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();
        ToastUtils.show("生成订单号失败: " + e.getMessage());
        EventBusHelper.post(new PayEvent.PayLoadingFinished());
    }

    /**
     * 充值金额订单创建结果处理
     */
    void onAmountOrderCreated(PayChannel channel, PayCommonInfo payInfo) {
        if (payInfo.code == 200) {
            startKpayPayment((float) amount, channel, payInfo.data);
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
        } else {
            EventBusHelper.post(new PayEvent.PayLoadingFinished());
            PayUtils.handleError(this, payInfo);
        }
    }

    /**
     * 充值金额订单创建失败
     */
    static void onAmountOrderError(Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();
        EventBusHelper.post(new PayEvent.PayLoadingFinished());
        ToastUtils.show("生成订单号失败: " + e.getMessage());
    }

    /**
     * Builds the SDK order from the server order data, the channel's id and type, and the RMB
     * currency ordinal. Subject and body use the same text, e.g. a price of 6 gives
     * "盒币充值（共6.00元）". The channel name is recorded before payment starts.
     */
    private void startKpayPayment(float price, PayChannel channel, String orderInfo) {
        PayOrder payInfo = new PayOrder();
        payInfo.setOrderId(orderInfo);
        payInfo.setAmount(price);
        payInfo.setChannelId(channel.getChannelId());
        payInfo.setChannelType(channel.getChannelType());
        payInfo.setCurrency(CurrencyType.RMB.ordinal());

        String orderInfoText = String.format("盒币充值（共%.2f元）", price);
        payInfo.setSubject(orderInfoText);
        payInfo.setBody(orderInfoText);

        trackEvent("1_pay_channel:" + channel.getChannelName());
        KpaySdk.getPayManager().pay(this, payInfo);
    }

    /**
     * 创建卡支付订单
     */
    private void createCardOrder(CardChannel.CardType cardType) {
        isCardPayment = true;
        PayLoadingActivity.start(this, getString(R.string.generating_order_id));
        PayApi.createOrder(4, 0, 0, 0, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payInfo -> onCardOrderCreated(cardType, payInfo), ChargeActivity::onCardOrderError);
    }

    /**
     * 处理卡支付订单
     */
    void onCardOrderCreated(CardChannel.CardType cardType, PayCommonInfo payInfo) {
        // The card payment starts only on code 200; PayLoadingFinished is posted either way.
        if (payInfo.code == 200) {
            trackEvent("1_card_pay:" + cardType.name());
            KpaySdk.getCardPayManager().pay(ChargeActivity.this, payInfo.data, channels, cardType, CoinType.BOXB);
        } else {
            PayUtils.handleError(ChargeActivity.this, payInfo);
        }
        EventBusHelper.post(new PayEvent.PayLoadingFinished());
    }

    /**
     * 卡支付订单获取失败
     */
    static void onCardOrderError(Throwable e) {
        StatsReporter.reportError(e);
        e.printStackTrace();
        EventBusHelper.post(new PayEvent.PayLoadingFinished());
        ToastUtils.show("获取订单失败：" + e.getMessage());
    }

    /**
     * 事件统计
     */
    private void trackEvent(String action) {
        StatReporter.event("charge_process")
                .put("charge", action)
                .report();
    }

    /**
     * Records charge actions posted on the event bus, on the main thread, while the activity is
     * registered between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayEvent.ChargeAction payAction) {
        trackEvent(payAction.action);
    }
}
