package com.duowan.zaltalix.core.probe;

import d.c.b_2;

final class ErrorPrintAction implements b_2 {
    private static final ErrorPrintAction instance = new ErrorPrintAction();

    private ErrorPrintAction() {
    }

    public static b_2 getInstance() {
        return instance;
    }

    @Override
    public void call(Object e) {
        ((Throwable)e).printStackTrace();
    }

}
