/*
 * One shared, stateless instance serves every caller through getInstance. call turns the throwable
 * into text with String.valueOf, so a null throwable becomes the text null, and passes that to
 * b_2.b.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

/**
 * Error callback for requests whose failure only needs to be seen: logs what went wrong.
 */
final class ThrowablePrintAction implements rx.functions.Action1<Throwable> {
    private final static ThrowablePrintAction INSTANCE = new ThrowablePrintAction();

    private ThrowablePrintAction() {

    }

    public static rx.functions.Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        com.a.a.b_2.b(String.valueOf(throwable));
    }
}
