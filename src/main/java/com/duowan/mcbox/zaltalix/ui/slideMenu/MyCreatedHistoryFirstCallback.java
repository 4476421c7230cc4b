/*
 * Dialog action that asks MyCreatedHistoryFragment to remove one row of the created-room history,
 * given by its index.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import com.duowan.mcbox.mconline.listener.Listener;

/**
 * OK action of the delete dialog of a created-room row: removes that row from the history.
 */
final class MyCreatedHistoryFirstCallback implements Listener {
    private final MyCreatedHistoryFragment fragment;
    /**
     * The row index is fixed when the dialog is built and is not looked up again when OK is
     * pressed.
     */
    private final int position;

    private MyCreatedHistoryFirstCallback(MyCreatedHistoryFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Listener create(MyCreatedHistoryFragment fragment, int position) {
        return new MyCreatedHistoryFirstCallback(fragment, position);
    }

    @Override
    public void onEvent() {
        fragment.removeHistoryItem(position);
    }
}
