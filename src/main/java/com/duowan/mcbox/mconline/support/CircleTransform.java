/*
 * Picasso calls transform with each decoded bitmap and caches the result under key. transform
 * paints the centred square of the source through a shader onto a new square bitmap, only inside a
 * circle, adds the border if there is one, and then recycles the source.
 */
package com.duowan.mcbox.mconline.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle taken from its centre, for avatars and
 * icons. margin leaves a transparent ring of that many pixels around the circle (0 fills the
 * square); an optional border of borderWidth pixels in borderColor is drawn along the inside of
 * the circle's edge.
 */
public class CircleTransform implements Transformation {

    private final float margin;

    private final int borderWidth;

    private final int borderColor;

    public CircleTransform(float margin) {
        this(margin, 0, 0);
    }

    public CircleTransform(float margin, int borderWidth, int borderColor) {
        this.margin = margin;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets of the centre square: a 200 by 100 source gives size 100, x 50 and y 0.
        float x = (source.getWidth() - size) / 2f;
        float y = (source.getHeight() - size) / 2f;

        // Some bitmaps report a null config; those fall back to ARGB_8888, whose alpha lets the
        // corners outside the circle stay transparent.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(result);

        // The shader is shifted so that the centre square of the source lands on the result.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        float center = size / 2f;
        // Clamped at 0, so a margin over half the side draws nothing instead of using a negative
        // radius. Size 100 with margin 10 gives radius 40.
        float radius = Math.max(0f, center - margin);
        canvas.drawCircle(center, center, radius, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole border inside the circle. Radius 40 with width 4 gives a stroke
            // radius of 38, covering 36 to 40.
            canvas.drawCircle(center, center, Math.max(0f, radius - borderWidth / 2f), borderPaint);
        }

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Every field that changes the output is part of the key, so transforms differing only in
        // margin or border get separate cache entries.
        return "circle(margin=" + margin + ",border=" + borderWidth + "," + borderColor + ")";
    }
}
