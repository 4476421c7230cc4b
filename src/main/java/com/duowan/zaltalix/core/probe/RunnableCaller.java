/*
 * Singleton action that casts each emitted item to Runnable and runs it on the scheduler that
 * delivered it; any other item type throws ClassCastException.
 */
package com.duowan.zaltalix.core.probe;

final class RunnableCaller implements rx.functions.Action1<Object> {
    private final static RunnableCaller INSTANCE = new RunnableCaller();

    private RunnableCaller() {

    }

    public static rx.functions.Action1<Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        Runnable runnable = (Runnable) o;
        runnable.run();
    }
}
