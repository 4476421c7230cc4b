/*
 * Stand-in for the shrunk copy of base-rvadapter's header-and-footer wrapper (com.zhy, not served),
 * written from MapRecoveryActivity: a RecyclerView adapter that shows the wrapped adapter's rows
 * and then the footer views added with a(View). Positions below the wrapped adapter's count are
 * its own positions.
 */
package com.zhy.a.b.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class a_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FOOTER_TYPE_BASE = 200000;

    private final RecyclerView.Adapter inner;
    private final List<View> footers = new ArrayList<View>();

    public a_2(RecyclerView.Adapter adapter) {
        this.inner = adapter;
    }

    /**
     * Adds a footer view after the rows and the footers added before.
     */
    public void a(View footer) {
        footers.add(footer);
    }

    @Override
    public int getItemViewType(int position) {
        int count = inner.getItemCount();
        if (position >= count) {
            return FOOTER_TYPE_BASE + position - count;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE_BASE) {
            return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE_BASE)) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + footers.size();
    }
}
