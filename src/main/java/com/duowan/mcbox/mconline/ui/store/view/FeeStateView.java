/*
 * Shows a store product's price or owned state and lets the user exchange charm points for it.
 * setData stores the product, also as the view tag, and updateView picks the text and button look
 * from feeType. Type 0 counts as owned once propsCount is positive, and type 1 counts as owned
 * until isExpirted reports true. A click on the exchange button sends a logged-out user to
 * LoginActivity. Otherwise it builds an ExchangeRequest from the tagged product and passes it to
 * StoreExchanger.
 */
package com.duowan.mcbox.mconline.ui.store.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.store.StoreExchanger;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.store.bean.ExchangeRequest;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.zaltalix.util.AppContext;

public class FeeStateView extends FrameLayout implements View.OnClickListener {

    private TextView charmValueText;
    private Button exchangeButton;

    /**
     * Set only by setData; updateView reads it, so setData must run before the view can show any
     * product state.
     */
    private Products.Product product;


    public FeeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindClick();
    }

    private void bindClick() {
        exchangeButton.setOnClickListener(this);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_fee_state, this, true);
        charmValueText = (TextView) rootView.findViewById(R.id.tv_charm_value);
        exchangeButton = (Button) rootView.findViewById(R.id.btn_exchange);
    }

    @Override
    public void onClick(View v) {
        if (v == exchangeButton) {
            if (!AccountManager.getInstance().isLogined()) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            // Reads the product back from the tag that setData stores, so this path relies on
            // setData having been called.
            Products.Product tag = (Products.Product) getTag();
            ExchangeRequest request = new ExchangeRequest();
            // The duration is computed by the product itself and is the same value setNotBuy shows
            // after the slash for type 1.
            request.duration = tag.computeDuration();
            request.charmPrice = tag.charmPrice;
            request.id = tag.id;
            request.name = tag.name;
            request.feeType = tag.feeType;
            new StoreExchanger(getContext()).exchange(request);
        }
    }

    public void setData(Products.Product data) {
        product = data;
        setTag(data);
        updateView();
    }

    private void updateView() {
        // Only fee types 0 and 1 are handled; any other value throws, so callers must pass one of
        // these two.
        switch (product.feeType) {
            case 0:
                if (product.propsCount > 0) {
                    updateButton(true,product.feeType);
                    charmValueText.setText(R.string.got_forever);
                    charmValueText.setCompoundDrawables(null, null, null, null);
                    charmValueText.setTextColor(Color.parseColor("#53b336"));
                } else {
                   setNotBuy(product.feeType);
                }
                break;
            case 1:
                if (product.isExpirted()) {
                    setNotBuy(product.feeType);
                } else {
                    charmValueText.setCompoundDrawables(null, null, null, null);
                    // An owned timed item shows the days left in the owned green; for example,
                    // computeLeftDays returning 5 gives 剩余5天.
                    charmValueText.setText("剩余" + product.computeLeftDays() + "天");
                    charmValueText.setTextColor(Color.parseColor("#53b336"));
                    updateButton(true, product.feeType);
                }
                break;
            default:
                throw new RuntimeException("没有此计费类型");
        }
    }

    /**
     * Passing exchanged as true greys the button and disables clicks. Passing false restores the
     * clickable style and picks the label from the fee type in got, and leaves the label as it was
     * for any other type.
     */
    private void updateButton(boolean exchanged, int got) {
        if (exchanged) {
            exchangeButton.setTextColor(Color.parseColor("#a2a2a2"));
            exchangeButton.setText(R.string.exchanged);
            exchangeButton.setBackgroundResource(R.drawable.bg_btn_store_locked);
            exchangeButton.setClickable(false);
        } else {
            exchangeButton.setTextColor(Color.parseColor("#f4f5f6"));
            exchangeButton.setBackgroundResource(R.drawable.selector_btn_store_lock);
            exchangeButton.setClickable(true);
            if (got == 0) {
                exchangeButton.setText(R.string.exchange_forever);
            } else if (got == 1) {
                exchangeButton.setText(R.string.exchange);
            }
        }
    }

    private void setNotBuy(int got) {
        updateButton(false, got);
        if (got == 0) {
            // Type 0 shows the formatted charm price alone; type 1 appends a slash and the
            // duration in days, so a 30-day duration shows the formatted price followed by /30天.
            charmValueText.setText(String.format(AppContext.getString2(R.string.charm_value), product.charmPrice));
        } else if (got == 1) {
            charmValueText.setText(String.format(AppContext.getString2(R.string.charm_value), product.charmPrice) + "/" + product.computeDuration() + "天");
        }
        // The owned states clear this drawable by passing nulls, so it is added again every time
        // the product is shown as not owned.
        Drawable drawable = getResources().getDrawable(R.drawable.store_start);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        charmValueText.setCompoundDrawables(drawable, null, null, null);
        charmValueText.setTextColor(Color.parseColor("#ec1fdb"));
    }
}
