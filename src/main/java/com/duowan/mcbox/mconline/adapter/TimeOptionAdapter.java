/*
 * Wraps a list of integers in the single-choice row layout and writes each row's text through
 * getText, so a subclass can change the text without changing the values. All the getters return
 * getValue, and all the select methods end in setSelectedPosition, which checks one row and
 * redraws.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Number choices of a create screen (game minutes, score or winner counts) for an OptionDialog;
 * the chosen one is checked. A screen may show the numbers with a unit by overriding getText.
 */
public class TimeOptionAdapter extends ArrayAdapter<Integer> {
    /**
     * -1 means nothing is checked.
     */
    private int selected = -1;

    public TimeOptionAdapter(List<Integer> values, Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, values);
    }

    public String getText(int position) {
        return String.valueOf(getValue(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // Overwrites the text ArrayAdapter set from the Integer's toString, so an overriding
        // getText applies to every row.
        view.setText(getText(position));
        view.setChecked(position == selected);
        return view;
    }

    public int getValue(int position) {
        // Unboxes the Integer stored at that position.
        return getItem(position);
    }

    public int getValueAt(int position) {
        return getValue(position);
    }

    public int getItemValue(int position) {
        return getValue(position);
    }

    public int getMinutes(int position) {
        return getValue(position);
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int position) {
        setSelectedPosition(position);
    }

    public void setSelected(int position) {
        setSelectedPosition(position);
    }

    public void select(int position) {
        setSelectedPosition(position);
    }

    /** Checks the choice of that value (none when no choice has it). */
    public void setSelectedValue(int value) {
        // getPosition boxes the value and returns its first index by equals. With values 5, 10 and
        // 15, a call with 10 checks row 1, and a call with 7 gives -1 and clears the check.
        setSelectedPosition(getPosition(value));
    }

    public void setSelectedMinutes(int minutes) {
        setSelectedValue(minutes);
    }

    public void setCurrentValue(int value) {
        setSelectedValue(value);
    }
}
