package com.duowan.zaltalix.core.probe;

import com.duowan.zaltalix.util.AppContext;

public class BackgroundReporter {

    /**
     * 切换到主线程后执行 {@link #sendReport(String, int, Integer)}。
     */
    public static void reportInBackground(String event, int count) {
        // The value 1 that is passed along reaches sendReport as its unused third argument.
        d.b_2.b(Integer.valueOf(1))
                .a(d.a.b.a_2.a())
                .a(ReportAction.create(event, count));
    }

    static void sendReport(String event, int count, Integer ignored) {
        // This is called every time before the report is built and sent.
        com.b.a.a.c_2.h();
        com.b.a.a.c_2.a(AppContext.getApplication(), event, count).a();
    }
}
