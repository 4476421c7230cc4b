package com.zhy.a.b.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the shrunk recyclerview copy of base-adapter's ViewHolder (com.zhy, not served):
 * c(id) finds a view of the row once and keeps it, y() is the row itself.
 */
public class c_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View row;

    public c_2(View row) {
        super(row);
        this.row = row;
    }

    public static c_2 create(Context context, ViewGroup parent, int layoutId) {
        return new c_2(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = row.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public View y() {
        return row;
    }
}
