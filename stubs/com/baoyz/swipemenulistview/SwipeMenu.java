/*
 * Stand-in for SwipeMenu of the SwipeMenuListView library (com.baoyz.swipemenulistview), which no
 * registry serves. Written from its callers: the items a SwipeMenuCreator puts into one row's
 * menu, in order. a(item) is addMenuItem under the shrunk name some callers use.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void a(SwipeMenuItem item) {
        addMenuItem(item);
    }

    /**
     * Package-private here, whereas the library's getContext() is public.
     */
    Context getContext() {
        return context;
    }

    List<SwipeMenuItem> getItems() {
        return items;
    }
}
