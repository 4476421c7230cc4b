/*
 * Draws the button's progress as a fill from the left edge at full height, whose width is the
 * measured width scaled by progress over maximum.
 */
package com.dd.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dd.processbutton.ProcessButton;

public class SubmitProcessButton extends ProcessButton {

    public SubmitProcessButton(Context context) {
        super(context);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawProgress(Canvas canvas) {
        // The float cast applies before the division, so the ratio is not truncated; for example
        // progress 30 of 100 on a 200-pixel-wide button gives 0.3 × 200 = 60 pixels.
        float progress = (float) getProgress() / getMaxProgress() * getMeasuredWidth();
        getProgressDrawable().setBounds(0, 0, (int) progress, getMeasuredHeight());
        getProgressDrawable().draw(canvas);
    }
}
