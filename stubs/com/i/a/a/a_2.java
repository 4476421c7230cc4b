// Stand-in for another shrunk copy of base-adapter's abslistview CommonAdapter (com.i.a.a.a_2),
// which no registry serves: rows of layoutId over the list c, bound by a(holder, item, position);
// b is the context.
package com.i.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class a_2<T> extends BaseAdapter {
    protected Context b;
    protected List<T> c;
    private final int layoutId;

    public a_2(Context context, int layoutId, List<T> data) {
        this.b = context;
        this.layoutId = layoutId;
        this.c = data;
    }

    protected abstract void a(c_2 holder, T item, int position);

    @Override
    public int getCount() {
        return c == null ? 0 : c.size();
    }

    @Override
    public T getItem(int position) {
        return c.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_2 holder = c_2.get(b, convertView, parent, layoutId);
        a(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
