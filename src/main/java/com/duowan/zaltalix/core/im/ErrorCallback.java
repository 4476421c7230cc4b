package com.duowan.zaltalix.core.im;

/**
 * Errors from the token request are only printed; no retry follows.
 */
final class ErrorCallback implements rx.functions.Action1 {
    private static final ErrorCallback instance = new ErrorCallback();
    private ErrorCallback() {}
    public static rx.functions.Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
