/*
 * TextView that draws its text with an outline. It renders into an offscreen bitmap sized to the
 * view, then copies that bitmap to the screen. needsRedraw is set by init, text changes and size
 * changes, so the costly text pass runs only then and later draws reuse the bitmap. When the view
 * has no area, there is no bitmap and drawing falls back to plain TextView.
 */
package com.duowan.mconline.mainexport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.duowan.mconline.mainexport.R;

public class StrokedTextView extends TextView {
    /**
     * Private canvas bound to buffer; kept separate from the canvas passed to onDraw.
     */
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint();

    private float strokeWidth;
    private int strokeColor;
    private int strokeTextColor;
    private boolean needsRedraw;
    private Bitmap buffer;

    public StrokedTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Defaults when attributes are absent: stroke color 0xFF000000, stroke width 0, fill color
        // 0xFFFFFFFF.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextView, defStyle, 0);
        strokeColor = styledAttributes.getColor(R.styleable.StrokedTextView_tv_strokeColor, 0xFF000000);
        strokeWidth = styledAttributes.getFloat(R.styleable.StrokedTextView_tv_strokeWidth, 0f);
        strokeTextColor = styledAttributes.getColor(R.styleable.StrokedTextView_tv_strokeTextColor, 0xFFFFFFFF);
        styledAttributes.recycle();

        needsRedraw = true;
        paint.setAntiAlias(true);
        // FILL_AND_STROKE makes the stroke pass fatten the glyphs by strokeWidth, producing the
        // outline behind the second, fill-only pass.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsRedraw = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Reallocates the bitmap to match the new size. A zero width or height leaves buffer null,
        // which sends onDraw to the default TextView path.
        if (w > 0 && h > 0) {
            needsRedraw = true;
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            buffer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buffer != null) {
            // Rebuilds the bitmap only when flagged; otherwise the earlier rendering is reused
            // as-is.
            if (needsRedraw) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                // Measures with TextView's own paint, so the width matches its font settings. The
                // height of "x" is used to center the text vertically.
                String text = getText().toString();
                Rect measureRect = new Rect();
                Paint textPaint = getPaint();
                int measureX = (int) textPaint.measureText(text);
                textPaint.getTextBounds("x", 0, 1, measureRect);
                // Draw it into the buffer
                this.canvas.setBitmap(buffer);
                // Clears to transparent first, so text from an earlier render does not remain
                // behind.
                this.canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

                int actualPaddingStart = getPaddingLeft();
                int actualPaddingTop = getPaddingTop();
                // Draw compound drawables
                Drawable[] compoundDrawables = getCompoundDrawables();
                // Each non-null compound drawable is drawn at its intrinsic size at the top-left
                // padding corner, all at the same origin.
                for (int i = 0; i < compoundDrawables.length; i++) {
                    if (compoundDrawables[i] != null) {
                        compoundDrawables[i].setBounds(actualPaddingStart, actualPaddingTop, compoundDrawables[i].getIntrinsicWidth() + actualPaddingStart, compoundDrawables[i].getIntrinsicHeight() + actualPaddingTop);
                        compoundDrawables[i].draw(this.canvas);
                    }
                }

                // Right-aligns the text against the right padding. For example, width 200, right
                // padding 10 and text width 80 gives startX 110.
                int startX = width - getPaddingRight() - measureX;
                // Centers the "x" height vertically. For example, height 60 and an x-height of 20
                // give a baseline at 40.
                int baseY = (measureRect.height() + height) / 2;

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                // Copies the text size only; strokeWidth, strokeColor and strokeTextColor come
                // from attributes and stay fixed after init.
                paint.setTextSize(getTextSize());

                // Draws the outline first, then the fill at zero stroke width on top, so only the
                // outer strokeWidth band shows strokeColor.
                this.canvas.drawText(text, startX, baseY, paint);
                paint.setStrokeWidth(0);
                paint.setColor(strokeTextColor);
                this.canvas.drawText(text, startX, baseY, paint);

                needsRedraw = false;
            }

            // super.onDraw is skipped here, so the TextView's own text rendering is fully replaced
            // by the bitmap.
            canvas.drawBitmap(buffer, 0, 0, paint);
        } else {
            // No buffer (width or height is 0): fall back to the default drawing
            super.onDraw(canvas);
        }
    }
}
