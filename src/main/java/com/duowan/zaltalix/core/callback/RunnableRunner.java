/*
 * Shared stateless Action1 that runs the Runnable it receives synchronously on the calling thread;
 * any non-Runnable argument fails the cast.
 */
package com.duowan.zaltalix.core.callback;

final class RunnableRunner implements rx.functions.Action1<Object> {

    private static final RunnableRunner INSTANCE = new RunnableRunner();

    private RunnableRunner() {
    }

    public static rx.functions.Action1<Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object arg) {
        ((Runnable) arg).run();
    }

}
