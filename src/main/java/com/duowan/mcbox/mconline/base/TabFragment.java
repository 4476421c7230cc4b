/*
 * Both callbacks default to doing nothing, so a page implements only the ones it needs.
 */
package com.duowan.mcbox.mconline.base;

/**
 * A page of a tabbed screen that is told when its tab is chosen and when the user pulls to
 * refresh.
 */
public interface TabFragment {

    default void onTabSelected() {
    }

    default void onPullRefresh() {
    }
}
