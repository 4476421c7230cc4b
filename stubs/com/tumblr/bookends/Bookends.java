/*
 * Stand-in for Tumblr's Bookends (com.tumblr:bookends, not served): a RecyclerView adapter that
 * wraps another one and shows header views above its items and footer views below them. Only the
 * members MapSkinDetailActivity calls.
 */
package com.tumblr.bookends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Bookends<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of headers and footers: far below any type the wrapped adapter uses. */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final T base;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public Bookends(T base) {
        this.base = base;
        // Only a whole-data change of the wrapped adapter is passed on here, so its range
        // notifications such as notifyItemInserted do not reach the wrapper's observers; the
        // Bookends library forwards those too, shifted past the headers.
        base.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + base.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int inBase = position - headers.size();
        if (inBase < base.getItemCount()) {
            return base.getItemViewType(inBase);
        }
        return FOOTER_TYPE + inBase - base.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) { };
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE)) { };
        }
        return base.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int inBase = position - headers.size();
        if (inBase >= 0 && inBase < base.getItemCount()) {
            base.onBindViewHolder(holder, inBase);
        }
    }
}
