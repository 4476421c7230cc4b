/*
 * Runnable that calls showMenu on the CreateSearchActivity given to create each time it runs. The
 * activity reference is its only state.
 */
package com.duowan.mcbox.zaltalix.ui;

final class CreateSearchLaunchRunnable implements Runnable {

    private final CreateSearchActivity activity;

    private CreateSearchLaunchRunnable(CreateSearchActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(CreateSearchActivity activity) {
        return new CreateSearchLaunchRunnable(activity);
    }

    @Override
    public void run() {
        activity.showMenu();
    }
}
