/*
 * Unchangeable once built. ToolsGridAdapter sets the listener on the cell at each bind, so a null
 * listener leaves the cell with no click action.
 */
package com.duowan.mcbox.mconline.bean;

import android.view.View;

/**
 * One cell of the toolbox grid: its name, its icon and what a tap on it does.
 */
public class ToolItem {
    public final String name;
    public final int iconRes;
    public final View.OnClickListener listener;

    public ToolItem(String name, int iconRes, View.OnClickListener listener) {
        this.name = name;
        this.iconRes = iconRes;
        this.listener = listener;
    }
}
