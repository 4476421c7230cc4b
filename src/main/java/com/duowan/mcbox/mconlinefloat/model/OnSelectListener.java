/*
 * Callback that receives the id of the picked left-menu entry.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * A left-menu entry was picked.
 */
public interface OnSelectListener {
    void onSelect(int id);
}
