package com.zhy.a.a;

import android.view.View;
import android.widget.ImageView;

import com.zhy.adapter.abslistview.ViewHolder;

/**
 * Stand-in for the shrunk copy of base-adapter's row holder (com.zhy, not served), the same
 * holder as {@link ViewHolder}: a(id) is the child view, a() the row, a(id, resId) sets an image.
 */
public class c_2 extends ViewHolder {

    c_2(View convertView) {
        super(convertView);
    }

    public <V extends View> V a(int viewId) {
        return getView(viewId);
    }

    public View a() {
        return getConvertView();
    }

    public c_2 a(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }
}
