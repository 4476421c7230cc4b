package com.duowan.zaltalix.core.callback;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runs each emitted Runnable on the thread the subscription delivers on; a non-Runnable emission
 * throws ClassCastException.
 */
final class RunnableRunner implements d.c.b_2 {

    private static final RunnableRunner INSTANCE = new RunnableRunner();

    private RunnableRunner() {
    }

    public static d.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object arg) {
        ((Runnable) arg).run();
    }

}
