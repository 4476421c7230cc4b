/*
 * Adds only the constructor that layout inflation uses, so the strip can be declared in XML but
 * not built with a Context alone.
 */
package com.duowan.mcbox.mconline.view;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/** The tab strip over the stores' pagers: the served PagerSlidingTabStrip. */
public class MyViewPagerIndicator extends PagerSlidingTabStrip {
    public MyViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
