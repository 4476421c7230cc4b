/*
 * Adds named shortcuts over LoadingLayout's states. The message methods first call an inherited
 * method, then fill text views looked up by id in this layout. Those ids must exist in the
 * inflated state layouts, or the lookup gives null and setText throws.
 */
package com.duowan.mcbox.mconline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

/**
 * The app's LoadingLayout: the same loading, empty, error and content states, with a message of
 * the screen's own in the empty and error states and a retry button that can be left out.
 */
public class LoadingCustomLayout extends LoadingLayout {

    public LoadingCustomLayout(Context context) {
        super(context);
    }

    public LoadingCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingCustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnErrorRetryListener(Runnable listener) {
        // The Runnable is called on every retry click with no null check, so a non-null one is
        // needed.
        setOnRetryClickListener(v -> listener.run());
    }

    public void hideLoading() {
        showContent();
    }

    public void showEmpty() {
        a();
    }

    public void showEmpty(String message) {
        a();
        ((TextView) findViewById(R.id.loading_empty_text)).setText(message);
    }

    public void showEmptyMessage(String message) {
        showEmpty(message);
    }

    public void showError(String message) {
        showError(message, true);
    }

    /**
     * @param retry whether the retry button is shown under the message
     */
    public void showError(String message, boolean retry) {
        showError();
        ((TextView) findViewById(R.id.loading_error_text)).setText(message);
        // Set on every call, so showError(message) after showError(message, false) shows the
        // button again.
        findViewById(R.id.btn_error_retry).setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    public void showMessage(String message, boolean retry) {
        showError(message, retry);
    }

    public void showNetError() {
        // The network notice always comes with the retry button.
        showError(getContext().getString(R.string.loading_net_error_tip), true);
    }
}
