/*
 * Lists keyword strings in the platform one-line row; getKeyword is the same as getItem.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of past search keywords, newest first. It shows the list it is given, so the owner changes
 * that list and calls notifyDataSetChanged.
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

    /**
     * ArrayAdapter keeps this list rather than a copy, so the list's order is the order shown.
     */
    public SearchHistoryAdapter(Context context, List<String> keywords) {
        super(context, android.R.layout.simple_list_item_1, keywords);
    }

    public String getKeyword(int position) {
        return getItem(position);
    }
}
