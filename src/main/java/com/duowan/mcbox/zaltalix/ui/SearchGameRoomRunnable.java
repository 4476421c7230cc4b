/*
 * Runnable that calls refreshRecentAdapter on the SearchGameRoomActivity given to create each time
 * it runs. The activity reference is its only state.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;

final class SearchGameRoomRunnable implements Runnable {

    private final SearchGameRoomActivity activity;

    private SearchGameRoomRunnable(SearchGameRoomActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SearchGameRoomActivity activity) {
        return new SearchGameRoomRunnable(activity);
    }

    @Override
    public void run() {
        activity.refreshRecentAdapter();
    }
}
