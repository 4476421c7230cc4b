/*
 * Stand-in for SwipeMenuCreator of the SwipeMenuListView library (com.baoyz.swipemenulistview),
 * which no registry serves. Written from its callers: the list asks it to fill each row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
