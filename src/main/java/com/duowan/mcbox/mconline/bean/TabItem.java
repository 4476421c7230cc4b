/*
 * The empty constructor leaves title and fragment null for the caller to fill; the other sets both
 * at once.
 */
package com.duowan.mcbox.mconline.bean;

import android.support.v4.app.Fragment;

/**
 * One tab of a pager: its title and the fragment it shows.
 */
public class TabItem {
    public String title;
    public Fragment fragment;

    public TabItem() {
    }

    public TabItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
