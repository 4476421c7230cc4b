/*
 * Shows the price or ownership state of one store commodity with an action button, and opens an
 * unlock dialog when that button is pressed. update chooses among a loading spinner, an off-shelf
 * state, VIP-only states and, once prop data is present, states keyed on the prop's fee type. It
 * also stores an UnlockInfo, built from the prop and the commodity, as the button's tag. onClick
 * creates one UnlockDialog on first use, shows it with that tag and reports a stat. Confirming in
 * the dialog dismisses it and passes the UnlockInfo to the listener last given to update.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GamePropRes;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.Commodity;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.UnlockInfo;
import com.duowan.zaltalix.core.probe.StatReporter;

public class StoreStateView extends FrameLayout implements View.OnClickListener
{

    private Button actionButton;

    private TextView stateText;

    private View progressBar;

    private UnlockDialog unlockDialog;

    /**
     * Listener from the most recent update call. While it is null, confirmUnlock does nothing, and
     * the dialog is not dismissed either.
     */
    private OnUnlockListener unlockListener;

    public interface OnUnlockListener
    {
        public void onUnlock(UnlockInfo unlockInfo);
    }

    public StoreStateView(Context context)
    {
        this(context, null);
    }

    public StoreStateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
        setupListeners();
    }

    private void setupListeners()
    {
        actionButton.setOnClickListener(this);
    }

    private void initView(Context context)
    {
        View view = View.inflate(context, R.layout.view_tinay_game_store_state_view, null);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        actionButton = (Button) view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progress_bar);
        addView(view);
    }

    /**
     * Copies the prop's prices, discounts and fee type, with the price fields cast to int,
     * together with the commodity's icon, name, description and unit into the record the dialog
     * shows.
     */
    private UnlockInfo buildUnlockInfo(GameProp prop, Commodity commodity)
    {
        UnlockInfo unlockInfo = new UnlockInfo();
        unlockInfo.propsId = prop.propsId;
        unlockInfo.hasVipDiscount = prop.hasVipDiscount;
        unlockInfo.price = (int) prop.hebiPrice;
        unlockInfo.icon = commodity.mIcon;
        unlockInfo.name = commodity.mName;
        unlockInfo.vipDiscount = prop.vipDiscount;
        unlockInfo.vipPrice =(int) prop.vipPrice;
        unlockInfo.realPrice = (int) prop.realHebiPrice;
        unlockInfo.hasDiscount = prop.hasDiscount;
        unlockInfo.description = commodity.mDes;
        unlockInfo.feeType = prop.feeType;
        unlockInfo.unit = commodity.mUnit;
        return unlockInfo;
    }

    /**
     * Styles the button as clickable and writes the price. For a realHebiPrice of 30, fee type 0
     * shows "30盒币" and type 1 appends "/" plus the expire days. Type 2 relabels the button to buy
     * and shows "30盒币/1" followed by the suffix.
     */
    private void showLockedState(boolean isVip, GameProp prop, int type, String suffix)
    {
        actionButton.setText("解锁");
        stateText.setTextColor(Color.parseColor("#ff3600"));
        actionButton.setClickable(true);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundResource(R.drawable.selector_btn_store_lock);
        if (type == 0)
        {
            stateText.setText((int)prop.realHebiPrice+ "盒币");
        }
        else if (type == 1)
        {
            stateText.setText((int)prop.realHebiPrice+"盒币"+"/" + prop.expireTime + "天");
        }
        else if (type == 2)
        {
            actionButton.setText("购买");
            stateText.setText((int)prop.realHebiPrice+"盒币/1"+suffix);
        }
    }

    private void showOffShelf()
    {
        actionButton.setClickable(false);
        actionButton.setTextColor(Color.parseColor("#a2a2a2"));
        actionButton.setBackgroundResource(R.drawable.bg_btn_store_locked);
        actionButton.setText("已下架");
        stateText.setTextColor(Color.parseColor("#53b336"));
        stateText.setText("已下架");
    }

    public void update(int commodityType, int resOwnerType, Commodity commodity, GamePropRes propRes,
            OnUnlockListener listener)
    {
        // Visibility is reset on every call: only the spinner shows while propRes is null, and the
        // button and text show otherwise. The branches below may hide parts again.
        unlockListener = listener;
        if(propRes!=null)
        {
            actionButton.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            actionButton.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // The off-shelf check needs propRes, so when the data is null, control falls through to
        // the owner-type branches.
        if (propRes != null && propRes.isUnShelve(commodityType))
        {// 已下架
            showOffShelf();
        }
        else
        {
            boolean isVip = AccountManager.getInstance().isVip();
            // Owner type 1 is handled as VIP content. VIP users get a non-clickable free label,
            // and everyone else sees only the VIP-only text.
            if (resOwnerType == 1 && isVip)
            {
                actionButton.setText("VIP免费");
                actionButton.setClickable(false);
                stateText.setVisibility(View.GONE);
            }
            else if (resOwnerType == 1 && !isVip)
            {
                actionButton.setVisibility(View.GONE);
                stateText.setText("VIP专属");
            }
            else if (resOwnerType == 2 && propRes == null)
            {// 还没初始化完成
                actionButton.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else if (resOwnerType == 2 && propRes != null)
            { // 初始化完成
                GameProp prop = propRes.getGameProp(commodityType);
                if (prop != null)
                {
                    
                    // The tag is set before the fee-type switch, so any state that ends up
                    // clickable opens the dialog with this commodity's data.
                    actionButton.setTag(buildUnlockInfo(prop, commodity));
                    switch (prop.feeType)
                    {
                    case 0: // 永久
                        // A permanent item that is already owned shows a greyed, non-clickable
                        // unlocked button. If none is owned, the locked price state is shown.
                        if (prop.propsCount > 0)
                        {
                            actionButton.setTextColor(Color.parseColor("#a2a2a2"));
                            actionButton.setBackgroundResource(R.drawable.bg_btn_store_locked);
                            actionButton.setClickable(false);
                            actionButton.setText("已解锁");
                            stateText.setTextColor(Color.parseColor("#53b336"));
                            stateText.setText("永久解锁");
                        }
                        else
                        {
                            showLockedState(isVip, prop, prop.feeType, commodity.mUnit);
                        }
                        break;
                    case 1: // 计时
                        // 计时类型的商品不让购买
                        actionButton.setVisibility(View.GONE);
                        stateText.setText("暂时不支持计时商品");
                        break;
                    case 2: // 按次
                        // Count-based items stay buyable. For example, with a propsCount of 3 and
                        // a unit of "次", the text reads "剩余3次". At 0, the price state is shown
                        // instead.
                        if (prop.propsCount > 0)
                        {
                            actionButton.setTextColor(Color.WHITE);
                            actionButton.setBackgroundResource(R.drawable.selector_btn_store_lock);
                            actionButton.setClickable(true);
                            actionButton.setText("购买");
                            stateText.setTextColor(Color.parseColor("#53b336"));
                            stateText.setText("剩余"+prop.propsCount + commodity.mUnit);
                        }
                        else
                        {
                            showLockedState(isVip, prop, prop.feeType, commodity.mUnit);
                        }
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view)
    {
        if (view == actionButton)
        {
            // One dialog is created per view and reused for later clicks. Its confirm callback
            // routes to confirmUnlock.
            if (unlockDialog == null)
            {
                unlockDialog = new UnlockDialog(getContext());
                unlockDialog.setOnConfirmListener(info -> confirmUnlock(info));
            }
            // The tag is the UnlockInfo that update stored for the current prop.
            UnlockInfo unlockInfo = (UnlockInfo)view.getTag();
            unlockDialog.show(unlockInfo);
            StatReporter.event("minigame_shop_Unlock").put("product_name",unlockInfo.name).send();
        }
    }

    void confirmUnlock(UnlockInfo unlockInfo)
    {
        if (unlockListener != null)
        {
            // The dialog is dismissed before the listener runs, so it is already closed when the
            // unlock starts.
            unlockDialog.dismissDialog();
            unlockListener.onUnlock(unlockInfo);
        }
    }

}
