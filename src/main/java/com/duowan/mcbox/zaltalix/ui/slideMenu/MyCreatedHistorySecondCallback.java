/*
 * Dialog action that passes one row index to removeHistoryItemConfirmed of
 * MyCreatedHistoryFragment, whereas the delete dialog's action calls removeHistoryItem.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import com.duowan.mcbox.mconline.listener.Listener;

/**
 * OK action of the dialog shown when a created room's world is gone: removes that row from the
 * history.
 */
final class MyCreatedHistorySecondCallback implements Listener {
    private final MyCreatedHistoryFragment fragment;
    /**
     * Captured when the dialog is built, so OK passes this same index even if the list has changed
     * since.
     */
    private final int position;

    private MyCreatedHistorySecondCallback(MyCreatedHistoryFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Listener create(MyCreatedHistoryFragment fragment, int position) {
        return new MyCreatedHistorySecondCallback(fragment, position);
    }

    @Override
    public void onEvent() {
        fragment.removeHistoryItemConfirmed(position);
    }
}
