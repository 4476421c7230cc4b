/*
 * Reads a string array resource once in the constructor and shows each entry in
 * view_grid_select_item. setSelectedIndex marks one entry through the view's selected state and
 * redraws.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * The strings of an array resource as rows to choose from; the selected one is marked.
 */
public class StringArrayAdapter extends BaseAdapter {
    private final Context context;
    private final String[] strings;
    /**
     * -1 marks no entry, and so does any index outside the array.
     */
    private int selectedIndex = -1;

    public StringArrayAdapter(Context context, int arrayId) {
        this.context = context;
        // Read once, so later changes to the resources are not picked up.
        this.strings = context.getResources().getStringArray(arrayId);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public String getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_grid_select_item, parent, false));
        view.setText(strings[position]);
        // Set on every bind so a recycled view loses the mark of the row it showed before.
        view.setSelected(position == selectedIndex);
        return view;
    }
}
