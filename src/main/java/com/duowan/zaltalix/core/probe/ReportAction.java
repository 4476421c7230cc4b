/*
 * Carries an event name and count into an RxJava subscriber and forwards them to
 * BackgroundReporter.sendReport when the single value arrives.
 */
package com.duowan.zaltalix.core.probe;

final class ReportAction implements rx.functions.Action1<Object> {
    private final String eventName;
    private final int count;

    private ReportAction(String eventName, int count) {
        this.eventName = eventName;
        this.count = count;
    }

    public static rx.functions.Action1<Object> create(String eventName, int count) {
        return new ReportAction(eventName, count);
    }

    @Override
    public void call(Object o) {
        // The emitted value is cast to Integer, so the observable must emit an Integer or null.
        BackgroundReporter.sendReport(eventName, count, (Integer) o);
    }
}
