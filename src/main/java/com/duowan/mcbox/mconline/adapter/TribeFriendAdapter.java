/*
 * Binds each FriendItem of a held list to one CheckBox row. Each row reads the item's selected
 * flag and writes it back, so picks survive scrolling and the caller reads them from the same
 * list.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.FriendItem;

import java.util.List;

/**
 * Friends to invite into a tribe, each with a box to pick them (FriendItem.selected); a friend
 * invited already is shown so and cannot be picked again.
 */
public class TribeFriendAdapter extends BaseAdapter {
    private final Context context;
    private final List<FriendItem> items;

    public TribeFriendAdapter(Context context, List<FriendItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. The list asks getView and getItem only for positions below
        // this count, so those methods need no null check.
        return items == null ? 0 : items.size();
    }

    @Override
    public FriendItem getItem(int position) {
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
        FriendItem item = items.get(position);
        // The old listener is removed first. Otherwise setChecked below would fire the listener
        // left from the row's previous item and write this item's state into that other item.
        row.setOnCheckedChangeListener(null);
        // An invited friend shows the invited string with the nickname filled in; any other friend
        // shows the bare nickname.
        row.setText(item.invited ? context.getString(R.string.tribe_friend_invited, item.friend.getNickName())
                : item.friend.getNickName());
        row.setChecked(item.selected);
        // A disabled row cannot be toggled, so an invited friend's selected flag keeps whatever
        // value it already held.
        row.setEnabled(!item.invited);
        row.setOnCheckedChangeListener((button, checked) -> item.selected = checked);
        return row;
    }
}
