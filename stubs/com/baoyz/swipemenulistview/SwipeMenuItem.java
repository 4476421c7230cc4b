/*
 * Stand-in for SwipeMenuItem of the SwipeMenuListView library (com.baoyz.swipemenulistview),
 * which no registry serves. Written from its callers: one button of a row's swipe menu, with its
 * background (a colour or drawable resource), width in pixels, title, title size in sp and title
 * colour. The one-letter setters are the same setters under the shrunk names some callers use:
 * c = setBackground, d = setWidth, a(String) = setTitle, a(int) = setTitleSize, b = setTitleColor.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private final Context context;
    private int backgroundRes;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Only keeps the id; the library's setBackground(int) resolves the drawable at once, so here a
     * bad id fails only when the button is built.
     */
    public void setBackground(int resId) {
        backgroundRes = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void c(int resId) {
        setBackground(resId);
    }

    public void d(int width) {
        setWidth(width);
    }

    public void a(String title) {
        setTitle(title);
    }

    public void a(int titleSize) {
        setTitleSize(titleSize);
    }

    public void b(int titleColor) {
        setTitleColor(titleColor);
    }

    Context getContext() {
        return context;
    }

    int getBackgroundRes() {
        return backgroundRes;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
