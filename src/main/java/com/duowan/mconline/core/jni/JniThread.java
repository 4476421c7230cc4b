/*
 * Runs posted tasks one at a time, in order, on a single background HandlerThread started when the
 * class loads.
 */
package com.duowan.mconline.core.jni;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread the overlay calls the game core from, off the thread that asks.
 */
public class JniThread {

    private static final JniThread INSTANCE = new JniThread();

    private final Handler handler;

    private JniThread() {
        HandlerThread thread = new HandlerThread("jni");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static JniThread getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        // Returns at once; the task runs later on the "jni" thread.
        handler.post(task);
    }
}
