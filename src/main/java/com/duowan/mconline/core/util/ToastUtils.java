/*
 * Every show path ends in showToast. Holding the class lock, it cancels the previous toast,
 * records the new one in current and shows it. When a duration is given, lengthOf picks the
 * platform's short or long length, and a task on the main looper cancels the toast after that many
 * milliseconds, but only if it is still current. cancel and that task share current under the same
 * lock, so an earlier timer never cuts a later toast short.
 */
package com.duowan.mconline.core.util;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.zaltalix.util.AppContext;

/**
 * Toasts on the application context. A new toast replaces the one still showing; a duration in
 * milliseconds ends the toast early. The many names are the ones callers of several versions use;
 * each is a short or a long toast.
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so the early-cancel task runs on the UI thread whichever thread
     * showed the toast.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The toast last shown and not yet cancelled; read and written only under the ToastUtils class
     * lock.
     */
    private static Toast current;

    public static void show(CharSequence text) {
        // A duration of 0 means no early cancel; the toast lasts the platform's short length.
        showToast(Toast.makeText(AppContext.getApplication(), text, Toast.LENGTH_SHORT), 0);
    }

    public static void show(int resId) {
        show(AppContext.getString2(resId));
    }

    public static void show(CharSequence text, int durationMs) {
        // For example, 1500 gives a short toast cancelled at 1.5 s and 3000 a long toast cancelled
        // at 3 s; 0 or less keeps the platform's length.
        showToast(Toast.makeText(AppContext.getApplication(), text, lengthOf(durationMs)), durationMs);
    }

    public static void show(int resId, int durationMs) {
        show(AppContext.getString2(resId), durationMs);
    }

    /**
     * Shows the layout as the toast, with text set into its TextView textViewId.
     */
    public static void show(int layoutId, int textViewId, CharSequence text, int durationMs) {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(AppContext.getApplication()).inflate(layoutId, null);
        ((TextView) view.findViewById(textViewId)).setText(text);
        Toast toast = new Toast(AppContext.getApplication());
        toast.setView(view);
        toast.setDuration(lengthOf(durationMs));
        showToast(toast, durationMs);
    }

    public static void showLong(CharSequence text) {
        showToast(Toast.makeText(AppContext.getApplication(), text, Toast.LENGTH_LONG), 0);
    }

    public static void showLong(int resId) {
        showLong(AppContext.getString2(resId));
    }

    public static void showLongToast(CharSequence text) {
        showLong(text);
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showToastText(CharSequence text) {
        show(text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showRes(int resId, int durationMs) {
        show(resId, durationMs);
    }

    public static void showTip(CharSequence text) {
        show(text);
    }

    public static void showTip(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(int resId, int durationMs) {
        show(resId, durationMs);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showError(CharSequence text) {
        show(text);
    }

    public static void showError(int resId) {
        show(resId);
    }

    public static void showWarning(CharSequence text) {
        show(text);
    }

    public static void showFailure(CharSequence text) {
        show(text);
    }

    public static void showSuccess(CharSequence text) {
        show(text);
    }

    /**
     * Hides the toast that is showing, if any.
     */
    public static synchronized void cancel() {
        if (current != null) {
            current.cancel();
            // Clearing current means a pending timer for this toast finds nothing to cancel.
            current = null;
        }
    }

    private static int lengthOf(int durationMs) {
        // 2000 ms is the cut-off: any duration up to and including it uses the short length.
        return durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static synchronized void showToast(Toast toast, int durationMs) {
        // Runs while this method already holds the lock; Java monitors are reentrant, so it does
        // not block.
        cancel();
        current = toast;
        toast.show();
        if (durationMs > 0) {
            mainHandler.postDelayed(() -> {
                synchronized (ToastUtils.class) {
                    // An identity check: if another toast replaced this one meanwhile, the timer
                    // does nothing.
                    if (current == toast) {
                        cancel();
                    }
                }
            }, durationMs);
        }
    }
}
