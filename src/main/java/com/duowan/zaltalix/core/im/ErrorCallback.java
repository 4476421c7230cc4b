package com.duowan.zaltalix.core.im;

/**
 * Errors from the token request are only printed; no retry follows.
 */
final class ErrorCallback implements d.c.b_2 {
    private static final ErrorCallback instance = new ErrorCallback();
    private ErrorCallback() {}
    public static d.c.b_2 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
