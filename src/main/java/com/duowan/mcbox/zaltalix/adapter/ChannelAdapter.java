/*
 * Fills the pay channel dialog's rows from a list of names using ArrayAdapter's stock behaviour.
 * Each string goes into the row's tv_name view.
 */
package com.duowan.mcbox.zaltalix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.duowan.mcbox.zaltalix.R;

import java.util.List;

/**
 * The rows of the pay channel dialog: one channel name each.
 */
public class ChannelAdapter extends ArrayAdapter<String> {
    public ChannelAdapter(Context context, List<String> names) {
        // ArrayAdapter inflates item_channel_name per row and sets tv_name to each string's
        // toString().
        super(context, R.layout.item_channel_name, R.id.tv_name, names);
    }
}
