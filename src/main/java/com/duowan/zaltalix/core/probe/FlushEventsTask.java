/*
 * Shared stateless Runnable that scheduleFlush hands to the io scheduler; running it reports and
 * clears every saved event.
 */
package com.duowan.zaltalix.core.probe;

final class FlushEventsTask implements Runnable {
    private final static FlushEventsTask INSTANCE = new FlushEventsTask();

    private FlushEventsTask() {

    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        EventStats.reportSavedEvents();
    }
}
