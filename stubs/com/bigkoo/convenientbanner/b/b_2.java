package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

/**
 * Stand-in (ConvenientBanner is not served) for the page holder, under the shrunk name the callers
 * implement: a(Context) makes the page's view, a(Context, position, data) fills it.
 */
public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
