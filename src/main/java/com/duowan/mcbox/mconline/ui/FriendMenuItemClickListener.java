/*
 * Dispatches taps on a row's swipe menu, by item index, to the activity.
 */
package com.duowan.mcbox.mconline.ui;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * The delete button (index 0) rejects the application or asks before removing the friend.
 */
final class FriendMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    private final MyFriendActivity activity;

    FriendMenuItemClickListener(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            // FriendMenuCreator adds only this one item, so any other index does nothing.
            case 0:
                activity.rejectApplied(position);
                break;
        }
        // false lets the list close the menu
        return false;
    }
}
