/*
 * Styles a TextView as bold with a drop shadow. Every constructor applies the same style, so views
 * made in code and from layouts match.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The overlay's text in the game's look: bold, with a dark shadow so it reads over the world.
 */
public class McTextView extends TextView {

    public McTextView(Context context) {
        super(context);
        init();
    }

    public McTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public McTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Fake bold thickens the strokes of whatever typeface is set, so no bold font is needed.
        // The shadow has radius 1 and falls 2 px right and 2 px down.
        getPaint().setFakeBoldText(true);
        setShadowLayer(1f, 2f, 2f, 0xFF3F3F3F);
    }
}
