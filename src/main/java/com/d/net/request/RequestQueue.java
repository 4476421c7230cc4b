/*
 * Runs queued NetworkRequests on a fixed pool of worker threads and posts each outcome back
 * through a Handler on the main looper. add sends perform to the pool. cancel only flips the
 * request's flag, and the failure that follows comes back through the same error path.
 */
package com.d.net.request;

import android.content.Context;
import android.os.Handler;

import com.toolkit.exception.RequestException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one queue of the app, set up by init: requests run on a small pool of worker threads and
 * their results are handed to the request on the main thread.
 */
public class RequestQueue {

    private static final int THREADS = 4;

    private static RequestQueue instance;

    private final Handler mainHandler;
    /**
     * A fixed pool's queue is unbounded: with four requests running, further ones wait in the
     * order they were added.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

    private RequestQueue(Context context) {
        // getMainLooper works from any Context; only the Handler is kept, not the Context.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Creates the queue on the first call; later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RequestQueue(context);
        }
    }

    /**
     * Null before init.
     */
    public static synchronized RequestQueue getInstance() {
        return instance;
    }

    public <T> void add(final NetworkRequest<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread; if cancel comes after perform has returned,
                    // onResponse is still posted.
                    final T response = request.perform();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.onResponse(response);
                        }
                    });
                } catch (final RequestException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * A request that has not finished then ends through its onError.
     */
    public void cancel(NetworkRequest<?> request) {
        request.cancel();
    }
}
