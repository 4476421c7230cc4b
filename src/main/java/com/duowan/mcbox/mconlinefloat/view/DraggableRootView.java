/*
 * Makes a floating window's root layout a drag handle: once a touch moves past the system touch
 * slop, it is taken from the child views and moves the window. onInterceptTouchEvent and
 * onTouchEvent share the down point, the last applied point and the dragging flag, so a drag can
 * start in either method. While dragging, each move adds the finger's raw-screen delta to the
 * window's layout params and applies them through WindowManager. Either axis can be locked with
 * its setter.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * <br/>Description:
 *   可拖动区域的跟布局
 */
public class DraggableRootView extends FrameLayout {

    /**
     * Screen coordinates of the latest ACTION_DOWN; the slop test measures from here.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Raw position already applied to the window; each drag move shifts by the distance from here,
     * then replaces it.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * Becomes true once the slop is exceeded and is cleared by ACTION_DOWN in
     * onInterceptTouchEvent.
     */
    private boolean dragging;
    /**
     * When true, horizontal movement neither starts a drag nor moves the window; the Y flag does
     * the same vertically.
     */
    private boolean restrictDraggingX = false;
    private boolean restrictDraggingY = false;

    public DraggableRootView(Context context) {
        super(context);
    }

    public DraggableRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public DraggableRootView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    /**
     * 禁止在水平方向上拖动
     */
    public void setRestrictDraggingX(boolean restrictDraggingX) {
        this.restrictDraggingX = restrictDraggingX;
    }

    public void setRestrictDraggingY(boolean restrictDraggingY) {
        this.restrictDraggingY = restrictDraggingY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int scaledTouchSlop = vc.getScaledTouchSlop();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, keep returning true without testing again, so the rest of the
                // gesture goes to onTouchEvent.
                if (dragging)
                    break;
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // 当手指拖动值大于scaledTouchSlop值时，认为应该进行滚动，拦截子控件的事件
                if ((!restrictDraggingX && Math.abs(rawX - downRawX) > scaledTouchSlop)
                        || (!restrictDraggingY && Math.abs(rawY - downRawY) > scaledTouchSlop)) {
                    this.dragging = true;
                    // Starting from the down point makes the first window move cover the distance
                    // already travelled: down at x=100 and slop crossed at x=120 gives a 20-pixel
                    // shift.
                    lastRawX = downRawX;
                    lastRawY = downRawY;
                }
                break;
            default:
                break;
        }
        // True takes the gesture away from the children; taps that stay within the slop return
        // false and reach them.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int scaledTouchSlop = vc.getScaledTouchSlop();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // 当手指拖动值大于scaledTouchSlop值时，认为应该开始拖动
                    if ((!restrictDraggingX && Math.abs(rawX - downRawX) > scaledTouchSlop)
                            || (!restrictDraggingY && Math.abs(rawY - downRawY) > scaledTouchSlop)) {
                        dragging = true;
                        lastRawX = downRawX;
                        lastRawY = downRawY;
                    }
                    break;
                }
            default:
                break;
        }

        // Also runs on the same event that just set dragging, so the window catches up with the
        // finger at once.
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            float currentDeltaRawX = rawX - lastRawX;
            float currentDeltaRawY = rawY - lastRawY;
            lastRawX = rawX;
            lastRawY = rawY;

            // Zeroing keeps the locked axis still even when the drag started on the other axis.
            if (restrictDraggingX) {
                currentDeltaRawX = 0;
            }
            if (restrictDraggingY) {
                currentDeltaRawY = 0;
            }

            // 重绘位置信息
            WindowManager windowManager = (WindowManager) this.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            // The cast requires the view to be attached through WindowManager with
            // WindowManager.LayoutParams.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
            // The compound assignment narrows the float sum to int by truncation: x=10 plus a
            // delta of 3.7 becomes 13.
            params.x += currentDeltaRawX;
            params.y += currentDeltaRawY;
            windowManager.updateViewLayout(this, params);
        }

        // Consuming every event keeps the rest of a gesture coming here, including gestures that
        // never become a drag.
        return true;
    }

}
