/*
 * Draws a fill gauge. onDraw paints the whole view in the back colour, then paints the bottom
 * progress percent of its height in the fill colour. In CIRCLE mode both layers are first clipped
 * to the largest centred circle. The setters only store state and call invalidate, so several
 * calls between frames cost one redraw.
 */
package com.duowan.mcbox.mconline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a progress (0 to 100) as the part of the view that is filled from the bottom, in a
 * rectangle or a circle.
 */
public class WaveLoadingView extends View {

    public enum ShapeType {CIRCLE, RECTANGLE}

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CIRCLE is the default, so a view that never calls setShapeType is clipped to a circle.
     */
    private ShapeType shapeType = ShapeType.CIRCLE;
    private int progress;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFF2E7D32);
        back.setColor(0xFFC8E6C9);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setProgressValue(int progress) {
        // Clamped so the fill never starts above the top or below the bottom; e.g. 150 becomes 100
        // and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (shapeType == ShapeType.CIRCLE) {
            // The clip must come before both draws so that the background and the fill alike are
            // cut; RECTANGLE skips it and fills the full bounds.
            canvas.clipPath(circle(w, h));
        }
        canvas.drawRect(0, 0, w, h, back);
        // The top edge is computed in float math; e.g. h=200 and progress 30 give a top of 140,
        // which fills the lower 60 pixels.
        canvas.drawRect(0, h - h * progress / 100f, w, h, fill);
    }

    private static android.graphics.Path circle(int w, int h) {
        android.graphics.Path path = new android.graphics.Path();
        // Using the radius of half the smaller side keeps the circle inside a non-square view;
        // e.g. a 300x200 view gets radius 100 centred at (150, 100).
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, android.graphics.Path.Direction.CW);
        return path;
    }
}
