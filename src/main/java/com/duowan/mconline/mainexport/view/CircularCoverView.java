/*
 * View that paints coverColor over the four corners outside a quarter-circle of the given radius,
 * rounding whatever lies beneath it. onDraw builds two masks in an offscreen layer, quarter-circle
 * wedges first and corner squares second. It then combines them with SRC_OUT so color remains only
 * where the square is not covered by a wedge.
 */
package com.duowan.mconline.mainexport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.mconline.mainexport.R;

public class CircularCoverView extends View {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    /**
     * Pixel radius of the corner curve; 10 is the default when cover_radius is absent.
     */
    private int radius = 10;
    private int coverColor = 0xffeaeaea;

    public CircularCoverView(Context context) {
        this(context, null, 0);
    }

    public CircularCoverView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircularCoverView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CircularCoverView);
        radius = a.getDimensionPixelSize(R.styleable.CircularCoverView_cover_radius, radius);
        coverColor = a.getColor(R.styleable.CircularCoverView_cover_color, coverColor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);

        // SRC_OUT keeps source pixels only where the destination is transparent.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    /**
     * Nothing is cached, because both masks are rebuilt on each draw, so the new radius shows on
     * the next draw.
     */
    public void setRadians(int r) {
        radius = r;
    }

    public void setCoverColor(int c) {
        coverColor = c;
    }

    /**
     * Each arc is drawn with useCenter, inside a 2·radius box, as a 90-degree wedge centered one
     * radius in from that corner. With radius 10, the top-left wedge fills a quarter-disc centered
     * at (10,10).
     */
    private Bitmap createCornerMask(int w, int h) {
        Bitmap bitmap;
        Canvas canvas;
        Paint paint;

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the opacity of this color matters, because SRC_OUT reads the destination's alpha.
        paint.setColor(0xffffcc44); // some random color

        canvas.drawArc(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90, true, paint);
        canvas.drawArc(new RectF(0, getHeight() - 2 * radius, 2 * radius, getHeight()), 90, 90, true, paint);
        canvas.drawArc(new RectF(getWidth() - 2 * radius, 0, getWidth(), 2 * radius), 270, 90, true, paint);
        canvas.drawArc(new RectF(getWidth() - 2 * radius, getHeight() - 2 * radius, getWidth(), getHeight()), 0, 90, true, paint);

        return bitmap;
    }

    /**
     * Fills a radius-by-radius square at each corner with coverColor. Each square exactly encloses
     * its corner's wedge from the corner mask.
     */
    private Bitmap createRectMask(int w, int h) {
        Bitmap bitmap;
        Canvas canvas;
        Paint paint;

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(coverColor);

        canvas.drawRect(new RectF(0, 0, radius, radius), paint);
        canvas.drawRect(new RectF(0, getHeight() - radius, radius, getHeight()), paint);
        canvas.drawRect(new RectF(getWidth() - radius, 0, getWidth(), radius), paint);
        canvas.drawRect(new RectF(getWidth() - radius, getHeight() - radius, getWidth(), getHeight()), paint);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer keeps SRC_OUT working on the two masks alone, so it does not erase
        // the view's background or siblings.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(createCornerMask(getWidth(), getHeight()), 0, 0, paint);

        paint.setXfermode(xfermode);
        // With SRC_OUT, only the parts of each square outside the wedge survive, giving colored
        // corners with a concave rounded edge.
        canvas.drawBitmap(createRectMask(getWidth(), getHeight()), 0, 0, paint);

        canvas.restoreToCount(canvas.save());
    }
}
