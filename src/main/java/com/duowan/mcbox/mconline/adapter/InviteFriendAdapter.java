/*
 * Binds each InviteItem to a row that is itself a CheckBox, labelled with the friend's nickname.
 * The selection lives on the items, so the owner reads isSelected from the list it passed in.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.InviteItem;

import java.util.List;

/**
 * Friends to invite, each with a box the user ticks; ticking sets the item's isSelected.
 */
public class InviteFriendAdapter extends BaseAdapter {
    private final Context context;
    private final List<InviteItem> items;

    public InviteFriendAdapter(Context context, List<InviteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public InviteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_invite_friend, parent, false));
        InviteItem item = items.get(position);
        // Dropping the old listener before setChecked stops a recycled box from writing this
        // item's state into the item it last showed.
        row.setOnCheckedChangeListener(null);
        row.setText(item.friendInfo.getNickName());
        row.setChecked(item.isSelected);
        // A disabled box cannot be ticked, but it still shows whatever isSelected the item already
        // holds.
        row.setEnabled(!item.isDisable);
        row.setOnCheckedChangeListener((button, checked) -> item.isSelected = checked);
        return row;
    }
}
