/*
 * A touch-absorbing panel for giving a gift to a chosen player. On construction it loads the gift
 * catalogue zipped with the user's owned props, plus the box-coin balance, into a two-row
 * horizontal grid. The give button uses an owned prop if the selected gift has one left; otherwise
 * it buys the gift, or opens the pay dialog when the balance is too low. Balance updates come from
 * query replies and, while the panel is attached, from BalanceChangedEvent.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PayHelper;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mconline.core.event.common.BalanceChangedEvent;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.BalanceInfo;
import com.duowan.mconline.core.retrofit.pay.ConsumePropsResult;
import com.duowan.mconline.core.retrofit.pay.PayCommonInfo;
import com.duowan.mconline.core.retrofit.store.StoreApi;
import com.duowan.mconline.core.retrofit.store.bean.Gifts;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.mconline.core.util.BaseRecyclerAdapter;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeGiveGiftView extends FrameLayout {
    private View rootView;
    private TextView boxCoinText;
    private TextView giftCharmText;
    private TextView giftLabelText;
    private TextView giftValueText;
    private Button giveButton;
    private ImageButton chargeButton;
    private RecyclerView giftRecyclerView;
    private PlayerItem targetPlayer;
    private GiftAdapter giftAdapter;
    private Context context;
    /**
     * Passed to the adapter's constructor; onGiftDataLoaded refills this same list in place and
     * then calls the adapter's c().
     */
    private final List<GiftItem> gifts = new ArrayList<>();
    /**
     * Starts at 0 until the first balance reply arrives, so until then any gift with a positive
     * price opens the pay dialog.
     */
    private double boxCoinBalance;

    public ThemeGiveGiftView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ThemeGiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThemeGiveGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public ThemeGiveGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    /**
     * Must be called before a gift is given, because consumeProp, giveGift and onGiftSent all read
     * targetPlayer. Each call also refreshes the balance.
     */
    public void setPlayerItem(PlayerItem item) {
        targetPlayer = item;
        getBalance();
    }

    private void initViews() {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this frame.
        rootView = LayoutInflater.from(context).inflate(R.layout.theme_give_gift_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //消费所有触摸事件
        setOnTouchListener((view, event) -> true);
        boxCoinText = (TextView) rootView.findViewById(R.id.tv_box_coin);
        chargeButton = (ImageButton) rootView.findViewById(R.id.ib_charge);
        giftCharmText = (TextView) rootView.findViewById(R.id.tv_gift_charm);
        giftLabelText = (TextView) rootView.findViewById(R.id.tv_gift_label);
        giftValueText = (TextView) rootView.findViewById(R.id.tv_gift_value);
        giveButton = (Button) rootView.findViewById(R.id.bt_give);
        giftRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_gifts);
        giftRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        giftAdapter = new GiftAdapter(context);
        giftRecyclerView.setAdapter(giftAdapter);
        // Network loading starts during construction, before any player is set.
        getData();
        giftAdapter.a(new com.zhy.a.b.b_2.a_2<GiftItem>() {
            @Override
            public void b(View view, RecyclerView.ViewHolder viewHolder, GiftItem item, int position) {
                // Example: charm -5 shows as 魅力值-5, and charm 3 or 0 shows with a plus sign.
                StringBuilder sb = new StringBuilder("魅力值");
                if (item.charm < 0) {
                    sb.append("-");
                } else {
                    sb.append("+");
                }
                sb.append(Math.abs(item.charm));
                giftCharmText.setText(sb.toString());
                // A price of 0 or less hides both the label and the value; a price of 12.0 shows
                // 12盒币 through coinFormat.
                if (item.price > 0) {
                    giftLabelText.setVisibility(VISIBLE);
                    giftValueText.setText(coinFormat.format(item.price) + "盒币");
                    giftValueText.setVisibility(VISIBLE);
                } else {
                    giftValueText.setVisibility(GONE);
                    giftLabelText.setVisibility(GONE);
                }
                // The new position is what getSelectedItem later reads on give.
                giftAdapter.setSelectedPosition(position);
            }

            @Override
            public boolean a(View view, RecyclerView.ViewHolder viewHolder, GiftItem item, int position) {
                return false;
            }
        });

        giveButton.setOnClickListener(this::onGiveClick);
        chargeButton.setOnClickListener(this::onChargeClick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed for BalanceChangedEvent only while attached; see onDetachedFromWindow.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Example: a selected gift with ownedCount 2 is sent from stock through consumeProp, while one
     * with ownedCount 0 goes through giveGift.
     */
    void onGiveClick(View v) {
        GiftItem item = giftAdapter.getSelectedItem();
        if (item == null) {
            ToastUtils.showMessage("请选择礼物");
        } else if (item.ownedCount > 0) {
            consumeProp(item);
        } else {
            giveGift(item);
        }
    }

    void onChargeClick(View v) {
        try {
            // The charge screen is looked up by class name, so if that class is absent the
            // exception is only printed and nothing opens.
            context.startActivity(new Intent(context, Class.forName("com.duowan.mcbox.zaltalix.ui.pay.ChargeActivity")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void consumeProp(GiftItem gift) {
        // Consumes one unit for the target player's id; the reply is handled on the main thread,
        // and errors are only printed.
        PayApi.consumeProps(gift.id, 1, targetPlayer.getId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onPropsConsumed(gift, result), Throwable::printStackTrace);
    }

    void onPropsConsumed(GiftItem gift, ConsumePropsResult propsResult) {
        if (propsResult.code == 200) {
            onGiftSent(gift, propsResult.data);
            // The owned count is lowered locally without reloading, so a count of 1 becomes 0 and
            // the count badge is hidden on the next bind.
            gift.ownedCount--;
            giftAdapter.c();
        } else {
            ToastUtils.showMessage(propsResult.message);
        }
    }

    private void onGiftSent(GiftItem gift, String msg) {
        ToastUtils.showMessage("赠送成功");
        //返回clientGiftBroadcast时不再发送送礼消息
        if (!org.apache.commons.lang3.StringUtils.equals(msg, "clientGiftBroadcast")) {
            // The VIP flag is true only when there is a current user whose VIP has not expired.
            ThemeGiftMsgMgr.getInstance().postSendGift(GameContext.currentUser.getNickName(), targetPlayer.getNickName(), gift.name, targetPlayer.getId(), GameContext.currentUser != null && !GameContext.currentUser.isVipIsExpire());
        }
    }

    private void giveGift(GiftItem gift) {
        // The checks run in this order, so the VIP check is reached only when the balance covers
        // the price. Example: a price of 10 against a balance of 5 opens the pay dialog for one
        // gift.
        if (gift.price > boxCoinBalance) {
            PayHelper.showPayDialog(context, gift.id, gift.name, 1, gift.price, gift.orderInfo, gift.orderExtra, "gift", "赠送", false, null, targetPlayer.getNickName());
        } else if (gift.vipOnly == 1
                && (GameContext.currentUser == null || GameContext.currentUser.isVipIsExpire())) {
            ToastUtils.showMessage("只有VIP才能赠送此礼物");
        } else {
            PayApi.buyGift(gift.id, 1, (long) targetPlayer.getId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(info -> onGiftPaid(gift, info), Throwable::printStackTrace);
        }
    }

    void onGiftPaid(GiftItem gift, PayCommonInfo payCommonInfo) {
        if (payCommonInfo.code == 200) {
            onGiftSent(gift, payCommonInfo.data);
            // The balance is queried again after a successful purchase so the coin text reflects
            // the spend.
            getBalance();
        } else {
            ToastUtils.showMessage(payCommonInfo.message);
        }
    }

    private void getData() {
        // zip emits one pair only after both the gifts and products replies arrive; if either
        // fails, the error is only printed and the list is left as it was.
        rx.Observable.zip(StoreApi.getGifts(), StoreApi.getProducts(),
                        (giftsRsp, productsRsp) -> org.apache.commons.lang3.tuple.Pair.of(giftsRsp, productsRsp))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onGiftDataLoaded, Throwable::printStackTrace);
        getBalance();
    }

    /**
     * If the gifts reply is not 200, the old list stays as it is. A products reply other than 200
     * leaves every owned count at its default. The adapter is notified after a new list loads.
     */
    void onGiftDataLoaded(org.apache.commons.lang3.tuple.Pair result) {
        if (((Gifts) result.getLeft()).code == 200) {
            gifts.clear();
            for (Gifts.Gift giftInner : ((Gifts) result.getLeft()).data) {
                GiftItem gift = new GiftItem(giftInner);
                if (((Products) result.getRight()).code == 200) {
                    for (Products.Product product : ((Products) result.getRight()).data) {
                        // Owned counts are matched by gift id, and the first product with the same
                        // id wins. Example: gift 7 and product 7 with propsCount 3 give ownedCount
                        // 3.
                        if (gift.id == product.id) {
                            gift.ownedCount = product.propsCount;
                            break;
                        }
                    }
                }
                gifts.add(gift);
            }
            giftAdapter.c();
        }
    }

    /**
     * Pattern 0 prints no fraction digits, so 12.0 prints as 12.
     */
    DecimalFormat coinFormat = new DecimalFormat("0");

    private void getBalance() {
        PayApi.queryBalance().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onBalanceLoaded, Throwable::printStackTrace);
    }

    /**
     * Any other code keeps the previous balance and text.
     */
    void onBalanceLoaded(BalanceInfo balanceInfo) {
        if (balanceInfo.code == 200) {
            boxCoinBalance = balanceInfo.data;
            boxCoinText.setText(coinFormat.format(balanceInfo.data));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BalanceChangedEvent ev) {
        // Runs only while attached, and overwrites the balance with the event's value.
        boxCoinBalance = ev.balance;
        boxCoinText.setText(coinFormat.format(ev.balance));
    }

    class GiftAdapter extends BaseRecyclerAdapter<GiftItem> {
        /**
         * -1 means nothing is selected. The index is kept across reloads, so getSelectedItem's
         * range check returns null if the list shrinks below it, for example a selection of 4
         * after a reload to 3 gifts.
         */
        private int selectedPosition = -1;

        public GiftAdapter(Context context) {
            super(context, R.layout.theme_gift_item, gifts);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            c();
        }

        public GiftItem getSelectedItem() {
            return selectedPosition > -1 && selectedPosition < d.size() ? d.get(selectedPosition) : null;
        }

        @Override
        protected void a(com.zhy.a.b.a.c_2 holder, GiftItem gift, int position) {
            RelativeLayout rlGift = (RelativeLayout) holder.c(R.id.rl_gift);
            ImageView ivGift = (ImageView) holder.c(R.id.iv_gift);
            TextView tvGiftName = (TextView) holder.c(R.id.tv_gift_name);
            TextView tvCount = (TextView) holder.c(R.id.tv_count);

            // The default avatar shows while the icon loads or if it fails.
            Picasso.with(b).load(gift.iconUrl).placeholder(R.drawable.float_avatar_default).into(ivGift);
            tvGiftName.setText(gift.name);
            // View holders are reused, so unselected rows must have their backgrounds cleared
            // explicitly. Otherwise a reused row could keep the highlight.
            if (selectedPosition == position) {
                ((solid.ren.skinlibrary.b.a_2) b).dynamicAddView(rlGift, "background", R.drawable.theme_gift_list_item_bg);
                ((solid.ren.skinlibrary.b.a_2) b).dynamicAddView(tvGiftName, "background", R.color.float_gift_name_bg);
            } else {
                rlGift.setBackgroundDrawable(null);
                tvGiftName.setBackgroundDrawable(null);
            }

            // The count badge appears only for gifts the user owns, showing how many are left.
            if (gift.ownedCount > 0) {
                tvCount.setVisibility(VISIBLE);
                tvCount.setText(String.valueOf(gift.ownedCount));
            } else {
                tvCount.setVisibility(GONE);
            }
        }
    }

}
