/*
 * Runnable that calls finishActivity on the CreateSearchActivity passed to create each time it
 * runs. The activity reference is its only state.
 */
package com.duowan.mcbox.zaltalix.ui;

final class CreateSearchRefreshRunnable implements Runnable {

    private final CreateSearchActivity activity;

    private CreateSearchRefreshRunnable(CreateSearchActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(CreateSearchActivity activity) {
        return new CreateSearchRefreshRunnable(activity);
    }

    @Override
    public void run() {
        activity.finishActivity();
    }
}
