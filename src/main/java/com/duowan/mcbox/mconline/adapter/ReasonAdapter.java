/*
 * Shows ReasonItems as TextViews from the layout id the caller passes, and marks the picked one
 * with the view's selected state. Selection lives on the items. A tap clears every other item and
 * redraws, and getSelectedItem reads the choice back by scanning the list.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.model.ReasonItem;

import java.util.List;

/**
 * Report reasons in a grid; a tap picks that reason alone.
 */
public class ReasonAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<ReasonItem> items;

    public ReasonAdapter(Context context, int layoutId, List<ReasonItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    /** The reason picked, or null. */
    public ReasonItem getSelectedItem() {
        // Returns the first selected item. Taps leave at most one selected, but if items arrive
        // with several set, the earliest one wins.
        for (ReasonItem item : items) {
            if (item.selected) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReasonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false));
        ReasonItem item = items.get(position);
        view.setText(item.name);
        view.setSelected(item.selected);
        view.setOnClickListener(v -> {
            for (ReasonItem other : items) {
                // Compares by identity, so only the tapped item ends up true, even if another item
                // has the same name.
                other.selected = other == item;
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
