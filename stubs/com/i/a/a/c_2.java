// Stand-in for the row holder of that copy of base-adapter (com.i.a.a.c_2): a(id) finds a view
// of the row, a(id, text) sets a text, a(id, resId) an image, a(id, visible) a visibility.
package com.i.a.a;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class c_2 {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    private c_2(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    static c_2 get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new c_2(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        return (c_2) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public c_2 a(int viewId, String text) {
        ((TextView) a(viewId)).setText(text);
        return this;
    }

    public c_2 a(int viewId, int resId) {
        ((ImageView) a(viewId)).setImageResource(resId);
        return this;
    }

    public c_2 a(int viewId, boolean visible) {
        a(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
