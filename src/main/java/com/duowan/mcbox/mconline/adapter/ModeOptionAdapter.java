/*
 * Wraps a list of mode names in the platform single-choice row layout. The owner calls
 * setSelectedPosition, or its alias setSelectedIndex, and the list redraws with only that row
 * checked.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/** The game modes of a create screen, by name, for an OptionDialog; the chosen one is checked. */
public class ModeOptionAdapter extends ArrayAdapter<String> {
    /**
     * -1 means no row is checked, as does any position outside the list.
     */
    private int selected = -1;

    public ModeOptionAdapter(List<String> names, Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setChecked(position == selected);
        return view;
    }

    /**
     * getText and getItemText both return the name at that position.
     */
    public String getText(int position) {
        return getItem(position);
    }

    public String getItemText(int position) {
        return getItem(position);
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int position) {
        setSelectedPosition(position);
    }
}
