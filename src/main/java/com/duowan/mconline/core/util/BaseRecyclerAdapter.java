/*
 * The override of a hands each holder, item and position to convert, so subclasses implement
 * convert. If a subclass does not override it, convert does nothing and no row is bound.
 */
package com.duowan.mconline.core.util;

import android.content.Context;

import com.zhy.a.b.a.c_2;

import java.util.List;

/**
 * The app's RecyclerView adapter of one row layout (over base-adapter's CommonAdapter); a subclass
 * fills a row in convert (or in the CommonAdapter's own method).
 */
public abstract class BaseRecyclerAdapter<T> extends com.zhy.a.b.a_2<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void a(c_2 holder, T item, int position) {
        convert(holder, item, position);
    }

    protected void convert(c_2 holder, T item, int position) {
    }
}
