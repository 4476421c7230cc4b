/*
 * Shows a label badge over a store commodity image. The badge is hidden by default and becomes
 * visible with a "new" or "special price" label only for some props. bindProp looks up the prop in
 * the GamePropRes and, depending on its fee type and counts, calls showBadge. showBadge chooses
 * the label from the recommend flag or the discount flags.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GamePropRes;

public class CommodityImageView extends FrameLayout
{

    private TextView nameText;

    public CommodityImageView(Context context)
    {
        this(context, null);
    }
    
    public CommodityImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View view = View.inflate(context, R.layout.view_tiny_game_store_commodity, null);
        nameText = (TextView) view.findViewById(R.id.text_view);
        addView(view);
    }

    public void bindProp(int propId, int type, GamePropRes propRes)
    {
        // Hidden first so that a view bound again does not keep an earlier badge. Every path that
        // does not reach showBadge leaves it gone.
        setVisibility(GONE);
        if(type == 2 && propRes!=null)
        {
            GameProp prop = propRes.getGameProp(propId);
            if(prop != null)
            {
                // Fee type 0 gets a badge only when the count is 0. Fee type 1 gets one when
                // expiredAt is 0 or when a counted prop has expired. Fee type 2 and other types
                // get none.
                if(prop.feeType==0)
                {
                    if(prop.propsCount == 0)
                    {
                        showBadge(prop);
                    }
                }
                else if(prop.feeType==1)
                {
                    if(prop.expiredAt == 0 || (prop.propsCount > 0 && prop.isExpired))
                    {
                        showBadge(prop);
                    }
                }
                else if(prop.feeType == 2)
                {
                    
                }
            }
        }
    }

    private void showBadge(GameProp prop)
    {
        // A recommend value of 1 takes priority over discounts. With neither a recommend nor a
        // discount, the view stays gone.
        if(prop.recommend == 1)
        {
            setVisibility(VISIBLE);
            nameText.setText("新品");
            nameText.setBackgroundResource(R.drawable.bg_tiny_game_store_new_product);
        }
        else if(prop.hasDiscount || prop.hasVipDiscount)
        {
            setVisibility(VISIBLE);
            nameText.setText("特价");
            nameText.setBackgroundResource(R.drawable.bg_tiny_game_store_special_product);
        }
    }

}
