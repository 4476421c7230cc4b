package com.xiaomagouche.loadinglayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for LoadingLayout of the xiaomagouche loadinglayout library, which no registry serves.
 * A FrameLayout whose children from the layout file are the content; it adds a loading, an empty
 * and an error state (the error state has the retry button btn_error_retry) and shows one of them
 * or the content. The callers use the shrunk names: a() empty, b() error, c() loading, d() content.
 */
public class LoadingLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View.OnClickListener retryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setId(R.id.loading_state_loading);
            loadingView = addState(progressBar);
        }
        showState(loadingView);
    }

    public void showContent() {
        showState(null);
    }

    public void showError() {
        if (errorView == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setId(R.id.loading_state_error);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView text = new TextView(getContext());
            text.setId(R.id.loading_error_text);
            layout.addView(text);
            Button retry = new Button(getContext());
            retry.setId(R.id.btn_error_retry);
            retry.setText(R.string.loading_retry);
            retry.setOnClickListener(v -> {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            });
            layout.addView(retry);
            errorView = addState(layout);
        }
        ((TextView) errorView.findViewById(R.id.loading_error_text)).setText(R.string.loading_error_tip);
        errorView.findViewById(R.id.btn_error_retry).setVisibility(View.VISIBLE);
        showState(errorView);
    }

    public void a() {
        if (emptyView == null) {
            TextView text = new TextView(getContext());
            text.setId(R.id.loading_empty_text);
            emptyView = addState(text);
        }
        ((TextView) emptyView).setText(R.string.loading_empty_tip);
        showState(emptyView);
    }

    public void b() {
        showError();
    }

    public void c() {
        showLoading();
    }

    public void d() {
        showContent();
    }

    private View addState(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    private void showState(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == emptyView || child == errorView;
            boolean shown = isState ? child == state : state == null;
            child.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
