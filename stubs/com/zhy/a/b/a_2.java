package com.zhy.a.b;

import android.content.Context;

import com.zhy.a.b.a.c_2;

import java.util.List;

/**
 * Stand-in for the shrunk recyclerview copy of base-adapter's CommonAdapter (com.zhy, not served):
 * one row layout for every item; the subclass fills a row in a(holder, item, position).
 */
public abstract class a_2<T> extends b_2<T> {

    private final int layoutId;

    public a_2(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    protected abstract void a(c_2 holder, T item, int position);

    @Override
    protected int layoutId() {
        return layoutId;
    }

    @Override
    protected void bind(c_2 holder, T item, int position) {
        a(holder, item, position);
    }
}
