/*
 * Holds one fragment and one row index, both fixed at creation; when the listener fires, that
 * index is passed to the fragment's removeAndRefresh.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import com.duowan.mcbox.mconline.listener.Listener;

/**
 * OK action of the delete dialog of a recently joined room: removes that row.
 */
final class MyLatestJoinedCallback implements Listener {
    private final MyLatestJoinedFragment fragment;
    private final int index;

    private MyLatestJoinedCallback(MyLatestJoinedFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and each dialog gets
     * one bound to its own index.
     */
    public static Listener create(MyLatestJoinedFragment fragment, int index) {
        return new MyLatestJoinedCallback(fragment, index);
    }

    @Override
    public void onEvent() {
        fragment.removeAndRefresh(index);
    }
}
