package com.zhy.a.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.a.b.a.c_2;

import java.util.List;

/**
 * Stand-in for the shrunk recyclerview copy of base-adapter's MultiItemTypeAdapter (com.zhy, not
 * served): a RecyclerView adapter over the list d that reports row clicks and long clicks to the
 * listener set with a(listener); c() redraws every row.
 */
public abstract class b_2<T> extends RecyclerView.Adapter<c_2> {

    /** OnItemClickListener: b on a click, a on a long click (true consumes it). */
    public interface a_2<T> {
        void b(View view, RecyclerView.ViewHolder holder, T item, int position);

        boolean a(View view, RecyclerView.ViewHolder holder, T item, int position);
    }

    protected Context b;
    protected List<T> d;
    private a_2<T> listener;

    public b_2(Context context, List<T> datas) {
        this.b = context;
        this.d = datas;
    }

    protected abstract int layoutId();

    protected abstract void bind(c_2 holder, T item, int position);

    public void a(a_2<T> listener) {
        this.listener = listener;
    }

    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return c_2.create(b, parent, layoutId());
    }

    @Override
    public void onBindViewHolder(final c_2 holder, int position) {
        final T item = d.get(position);
        bind(holder, item, position);
        holder.y().setOnClickListener(v -> {
            if (listener != null) {
                int p = holder.getAdapterPosition();
                listener.b(v, holder, d.get(p), p);
            }
        });
        holder.y().setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            return listener != null && listener.a(v, holder, d.get(p), p);
        });
    }

    @Override
    public int getItemCount() {
        return d.size();
    }
}
