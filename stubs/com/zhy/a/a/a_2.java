package com.zhy.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for the shrunk copy of base-adapter's CommonAdapter (com.zhy, not served): a list
 * adapter of one row layout over the list d, reusing rows, with the context c; the subclass fills a row in
 * a(holder, item, position).
 */
public abstract class a_2<T> extends BaseAdapter {

    protected List<T> d;
    protected Context c;
    private final int layoutId;

    public a_2(Context context, int layoutId, List<T> datas) {
        this.c = context;
        this.layoutId = layoutId;
        this.d = datas;
    }

    @Override
    public int getCount() {
        return d.size();
    }

    @Override
    public T getItem(int position) {
        return d.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_2 holder = convertView == null
                ? new c_2(LayoutInflater.from(c).inflate(layoutId, parent, false))
                : (c_2) convertView.getTag();
        a(holder, getItem(position), position);
        return holder.a();
    }

    protected abstract void a(c_2 holder, T item, int position);
}
