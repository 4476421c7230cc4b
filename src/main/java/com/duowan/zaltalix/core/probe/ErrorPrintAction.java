/*
 * Shared RxJava error action that prints the reported Throwable's stack trace; ProcessMonitor
 * passes it as its onError handler.
 */
package com.duowan.zaltalix.core.probe;

import rx.functions.Action1;

final class ErrorPrintAction implements Action1 {
    private static final ErrorPrintAction instance = new ErrorPrintAction();

    private ErrorPrintAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object e) {
        ((Throwable)e).printStackTrace();
    }

}
