/*
 * Backs a grid view with a list of ToolItem cells. The grid asks getCount for the size and getView
 * for each position. getView reuses a recycled cell when one is given and fills it from the item
 * at that position. The list is held, not copied, so a change to it shows only after the grid is
 * told to redraw.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.ToolItem;

import java.util.List;

/**
 * The toolbox grid: each tool's icon over its name; a tap on the cell runs the tool's action.
 */
public class ToolsGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ToolItem> tools;

    public ToolsGridAdapter(Context context, List<ToolItem> tools) {
        this.context = context;
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public ToolItem getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays valid only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Inflated with attach set to false, because the grid itself adds the cell to its
            // parent.
            cell = LayoutInflater.from(context).inflate(R.layout.item_tools_grid, parent, false);
        }
        ToolItem tool = tools.get(position);
        ((ImageView) cell.findViewById(R.id.tool_icon)).setImageResource(tool.iconRes);
        ((TextView) cell.findViewById(R.id.tool_name)).setText(tool.name);
        // The listener is set on every bind, so a recycled cell runs the tool it now shows rather
        // than the tool it showed before.
        cell.setOnClickListener(tool.listener);
        return cell;
    }
}
