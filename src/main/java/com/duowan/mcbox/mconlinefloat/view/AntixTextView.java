/*
 * Turns on anti-aliasing in the text paint of a TextView, whichever constructor built it, so views
 * made in code and from layouts both draw smooth glyphs.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the mini-game frames: drawn anti-aliased, so numbers over the game stay smooth.
 */
public class AntixTextView extends TextView {

    public AntixTextView(Context context) {
        super(context);
        init();
    }

    public AntixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AntixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ORs the flag into the paint's current flags, so any flags the TextView already set on
        // its paint are kept rather than replaced.
        getPaint().setFlags(getPaint().getFlags() | Paint.ANTI_ALIAS_FLAG);
    }
}
