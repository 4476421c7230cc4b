/*
 * Shows a toast for an event on the Android main thread. reportInBackground emits one Integer
 * through RxJava and observes it on the main thread. ReportAction then hands it to sendReport,
 * which ignores the value.
 */
package com.duowan.zaltalix.core.probe;

import com.duowan.zaltalix.util.AppContext;

public class BackgroundReporter {

    /**
     * 切换到主线程后执行 {@link #sendReport(String, int, Integer)}。
     */
    public static void reportInBackground(String event, int count) {
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ReportAction.create(event, count));
    }

    static void sendReport(String event, int count, Integer ignored) {
        // Cancels every visible SuperToast first, so only the newest one stays on screen.
        com.github.johnpersano.supertoasts.SuperToast.cancelAllSuperToasts();
        com.github.johnpersano.supertoasts.SuperToast.create(AppContext.getApplication(), event, count).show();
    }
}
