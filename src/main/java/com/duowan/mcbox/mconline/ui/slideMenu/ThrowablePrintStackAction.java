/*
 * One shared, stateless instance is handed out by getInstance, and the private constructor keeps
 * it the only one. call writes the throwable's stack trace to standard error and does nothing
 * else.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

/**
 * Error callback for requests whose failure only needs to be seen: prints the stack trace.
 */
final class ThrowablePrintStackAction implements rx.functions.Action1<Throwable> {
    private final static ThrowablePrintStackAction INSTANCE = new ThrowablePrintStackAction();

    private ThrowablePrintStackAction() {

    }

    public static rx.functions.Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
