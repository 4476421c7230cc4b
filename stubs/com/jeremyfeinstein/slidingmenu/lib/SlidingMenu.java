// Stand-in for the SlidingMenu view library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which
// no registry serves. A small FrameLayout: the menu lies behind, the activity's content lies above
// and slides aside to show it. Opening and closing go through the calls (no drag gestures); a tap
// on the content while the menu shows closes it. Members the app calls under the shrinker's names
// keep them: a(Activity, int) attaches, a() toggles, c() tells whether the menu shows, c(boolean)
// shows the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** Menu on the left. */
    public static final int LEFT = 0;
    /** Menu on the right. */
    public static final int RIGHT = 1;

    /** Attach mode: the whole window slides. */
    public static final int SLIDING_WINDOW = 0;
    /** Attach mode: only the content view slides. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_MS = 250;

    private final FrameLayout behindView;
    private final FrameLayout aboveView;
    private int mode = LEFT;
    private int touchModeAbove;
    private int behindOffset;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behindView = new FrameLayout(context);
        behindView.setVisibility(View.INVISIBLE);
        aboveView = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (menuShowing) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        c(true);
                    }
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (menuShowing) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        c(true);
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            }
        };
        addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * attachToActivity: takes the activity's content (SLIDING_CONTENT) or the window's whole view
     * (SLIDING_WINDOW), puts this view in its place, and puts the content above the menu.
     */
    public void a(Activity activity, int slideStyle) {
        ViewGroup parent;
        // Any slideStyle other than SLIDING_CONTENT takes the window branch here, while the
        // SlidingMenu library rejects a style that is neither SLIDING_WINDOW nor SLIDING_CONTENT
        // with an IllegalArgumentException.
        if (slideStyle == SLIDING_CONTENT) {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        // The window background goes under the content so the menu does not show through it.
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = attrs.getResourceId(0, 0);
        attrs.recycle();
        if (background != 0) {
            aboveView.setBackgroundResource(background);
        }
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            parent.removeViewAt(0);
            aboveView.addView(child, params);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * LEFT or RIGHT: the side the menu is on.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateBehindLayout();
    }

    /**
     * Which touches on the content may drag the menu open. The stand-in has no drag gestures, so
     * the value is only kept.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * Inflates the menu layout into the view behind the content.
     */
    public void setMenu(int layoutRes) {
        behindView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behindView, true);
    }

    /**
     * How much of the content stays in sight while the menu shows.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateBehindLayout();
    }

    private void updateBehindLayout() {
        LayoutParams params = (LayoutParams) behindView.getLayoutParams();
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        behindView.setLayoutParams(params);
        if (menuShowing) {
            aboveView.setTranslationX(menuTranslation());
        }
    }

    private float menuTranslation() {
        int distance = getWidth() - behindOffset;
        return mode == RIGHT ? -distance : distance;
    }

    /**
     * toggle: shows the menu when the content shows, and the content when the menu shows.
     */
    public void a() {
        if (menuShowing) {
            c(true);
        } else {
            showMenu(true);
        }
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        behindView.setVisibility(View.VISIBLE);
        slideTo(menuTranslation(), animate, null);
    }

    /**
     * isMenuShowing.
     */
    public boolean c() {
        return menuShowing;
    }

    /**
     * showContent: slides the content back over the menu.
     */
    public void c(boolean animate) {
        menuShowing = false;
        slideTo(0, animate, new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behindView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void slideTo(float translationX, boolean animate, Runnable endAction) {
        aboveView.animate().cancel();
        if (animate) {
            ViewPropertyAnimator animator = aboveView.animate().translationX(translationX).setDuration(ANIMATION_MS);
            if (endAction != null) {
                animator.withEndAction(endAction);
            }
        } else {
            aboveView.setTranslationX(translationX);
            if (endAction != null) {
                endAction.run();
            }
        }
    }
}
