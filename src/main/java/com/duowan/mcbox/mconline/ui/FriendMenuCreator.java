/*
 * Builds the same single delete item for every swipe row; its index 0 is what
 * FriendMenuItemClickListener dispatches on.
 */
package com.duowan.mcbox.mconline.ui;

import android.graphics.Color;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.zaltalix.core.probe.DisplayUtils;

/**
 * Every row of the friend list gets one swipe button, delete (index 0): it rejects a pending
 * application or removes a friend.
 */
final class FriendMenuCreator implements SwipeMenuCreator {
    private final MyFriendActivity activity;

    FriendMenuCreator(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
        deleteItem.setBackground(R.color.friend_swipe_delete_bg);
        // 80 dp converted to pixels, so the button is the same physical width at any density.
        deleteItem.setWidth(DisplayUtils.dpToPx(activity, 80));
        deleteItem.setTitle(activity.getString(R.string.friend_swipe_delete));
        // The title size is 32 px converted to sp.
        deleteItem.setTitleSize(DisplayUtils.pxToSp(activity, 32.0F));
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }
}
