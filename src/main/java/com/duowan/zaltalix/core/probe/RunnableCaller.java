package com.duowan.zaltalix.core.probe;

final class RunnableCaller implements d.c.b_2 {
    private final static RunnableCaller INSTANCE = new RunnableCaller();

    private RunnableCaller() {

    }

    public static d.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        // Expects only Runnable items; any other type throws ClassCastException.
        Runnable runnable = (Runnable) o;
        runnable.run();
    }
}
