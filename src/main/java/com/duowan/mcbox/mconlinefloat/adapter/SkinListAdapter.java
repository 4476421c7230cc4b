/*
 * Renders a product list set from outside and turns taps into listener calls with the event codes.
 * The state text is chosen in the order in use, owned, charm price, so a selected skin always
 * reads as in use even if it is also owned. The adapter changes no product flags. setProducts does
 * not refresh the grid, so after a change the caller must update the flags and call
 * notifyDataSetChanged.
 */
package com.duowan.mcbox.mconlinefloat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action3;

/**
 * Role skins in a grid: picture, name, and what taking it costs. A tap on a skin the user owns
 * asks to put it on (event 3), on one to be had for charm to exchange it (2); a long tap asks for
 * its description (4). The listener gets the skin worn now (the tapped one when none is), the
 * skin tapped and the event.
 */
public class SkinListAdapter extends BaseAdapter {

    public static final int EVENT_EXCHANGE = 2;
    public static final int EVENT_USE = 3;
    public static final int EVENT_DESCRIBE = 4;

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setProducts. The list given is held by reference, not
     * copied.
     */
    private List<Products.Product> products = new ArrayList<>();
    /**
     * Null until set; until then taps and long taps do nothing, though the long tap is still
     * consumed.
     */
    private Action3<Products.Product, Products.Product, Integer> listener;

    public SkinListAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<Products.Product> products) {
        this.products = products;
    }

    public void setOnSkinActionListener(Action3<Products.Product, Products.Product, Integer> listener) {
        this.listener = listener;
    }

    /** The skin worn now; the tapped one when none is. */
    private Products.Product current(Products.Product tapped) {
        // Takes the first product marked selected; e.g. with A selected, a tap on B reports (A, B,
        // event).
        for (Products.Product p : products) {
            if (p.isSelected) {
                return p;
            }
        }
        return tapped;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_role_skin, parent, false);
        }
        Products.Product p = products.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.role_skin_icon_iv);
        TextView name = (TextView) convertView.findViewById(R.id.role_skin_name_tv);
        TextView state = (TextView) convertView.findViewById(R.id.role_skin_state_tv);
        // With no icon URL, any pending Picasso load into this reused view is cancelled before the
        // default is set, so a late download cannot overwrite it.
        if (p.icon != null && !p.icon.isEmpty()) {
            Picasso.with(context).load(p.icon).placeholder(R.drawable.theme_role_skin_default).into(icon);
        } else {
            Picasso.with(context).cancelRequest(icon);
            icon.setImageResource(R.drawable.theme_role_skin_default);
        }
        name.setText(p.name);
        state.setText(p.isSelected ? context.getString(R.string.role_skin_in_use)
                : p.isBuyed ? context.getString(R.string.role_skin_owned)
                : context.getString(R.string.role_skin_charm_price, p.charmPrice));
        // Listeners are set again on every bind so that they capture this row's product; the view
        // itself may come from another position.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                // An owned skin gives EVENT_USE, anything else EVENT_EXCHANGE. A tap on the skin
                // already worn, when it is the only one selected, reports it as both worn and
                // tapped.
                listener.call(current(p), p, p.isBuyed ? EVENT_USE : EVENT_EXCHANGE);
            }
        });
        convertView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.call(current(p), p, EVENT_DESCRIBE);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
        return convertView;
    }
}
