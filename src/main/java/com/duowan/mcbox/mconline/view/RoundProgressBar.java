/*
 * The setters store a value and call invalidate(). onDraw then repaints the track, the arc and the
 * text from the current fields with one reused Paint.
 */
package com.duowan.mcbox.mconline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows it as a
 * percentage in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;
    /**
     * Colours are ARGB. The constructors read no XML attributes, so only these defaults and the
     * setters set the look; sizes are in pixels.
     */
    private int circleColor = 0xffdbdbdb;
    private int progressColor = 0xff70a22f;
    private int textColor = 0xff333333;
    private float textSize = 30;
    private float roundWidth = 10;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values outside 0..100 are held at the nearest end. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setCricleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCricleProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        // The oval is inset by half the stroke so the stroke stays inside the view: a 100 by 100
        // view with width 10 gets the oval 5..95, and the stroke covers 0..100.
        arc.set(half, half, getWidth() - half, getHeight() - half);
        // Style is set again on each draw because the previous draw left the Paint in FILL for the
        // text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleColor);
        canvas.drawOval(arc, paint);
        paint.setColor(progressColor);
        // -90 degrees is the top and the sweep grows clockwise, so progress 25 sweeps 90 degrees,
        // to the right-hand side.
        canvas.drawArc(arc, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half the sum centres the glyphs: with ascent -28 and
        // descent 8 the baseline sits 10 pixels below the middle.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
