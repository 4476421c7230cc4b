package com.d.rounded;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

/**
 * Draws the bitmap as a circle whose diameter is the smaller of its density-scaled width and
 * height. Paint, tile modes and density live in RoundedBitmapState, so drawables made from the
 * same state share them until mutate() is called.
 */
public class RoundedBitmapDrawable extends Drawable {
  private final Rect bounds = new Rect();

  private RoundedBitmapState state;
  private boolean mutated;
  private int targetDensity;
  private int width;
  private int height;
  private boolean boundsChanged;

  /** Bitmap used for drawing. */
  private Bitmap bitmap;

  /**
   * Create an empty drawable, not dealing with density.
   * @deprecated Use {@link #RoundedBitmapDrawable(Resources, Bitmap)} instead
   * to ensure that the drawable has correctly set its target density.
   */
  @Deprecated
  public RoundedBitmapDrawable() {
    state = new RoundedBitmapState((Bitmap) null);
  }

  /**
   * Enables or disables bitmap filtering on the paint used for drawing.
   *
   * @param filter If true, the bitmap is filtered when it is scaled.
   */
  @Override
    public void setFilterBitmap(boolean filter) {
    state.paint.setFilterBitmap(filter);
  }

  /**
   * Creates a drawable for the given bitmap.
   *
   * @param res The resources against which the drawable will be created
   * for scaling the {@code bitmap} to match the device density.
   * @param bitmap The bitmap from which the drawable will be created.
   */
  public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
    this(new RoundedBitmapState(bitmap), res);
    // Copy the resolved density back into the shared state, so drawables later made from it
    // without Resources scale the same way.
    state.targetDensity = targetDensity;
  }

  /**
   * Density comes from the Resources if given, else from the state, else DENSITY_DEFAULT.
   */
  private RoundedBitmapDrawable(RoundedBitmapState state, Resources res) {
    this.state = state;
    if (res != null) {
      targetDensity = res.getDisplayMetrics().densityDpi;
    } else if (state != null) {
      targetDensity = state.targetDensity;
    } else {
      targetDensity = DisplayMetrics.DENSITY_DEFAULT;
    }
    setBitmap(state.bitmap);
  }

  /**
   * Requires a non-null bitmap. Sizes are scaled from the bitmap's density to targetDensity; for
   * example, 100 px at 160 dpi becomes 200 at 320 dpi.
   */
  private void updateSize() {
    width = bitmap.getScaledWidth(targetDensity);
    height = bitmap.getScaledHeight(targetDensity);
  }

  private void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    if (bitmap != null) {
      updateSize();
    } else {
      // Drawable callers read -1 as no intrinsic size.
      height = width = -1;
    }
  }

  @Override
    public void draw(Canvas canvas) {
    Bitmap bitmap = this.bitmap;
    if (bitmap != null) {

      // draw the bitmap with a shader
      RoundedBitmapState state = this.state;
      Shader.TileMode tileModeX = state.tileModeX;
      // A tile mode left null falls back to CLAMP, which repeats edge pixels outside the bitmap.
      if (tileModeX == null) {
          tileModeX = Shader.TileMode.CLAMP;
      }
      Shader.TileMode tileModeY = state.tileModeY;
      if (tileModeY == null) {
          tileModeY = Shader.TileMode.CLAMP;
      }

      // the circle fits the smaller side of the bitmap
      int radius = width > height ? height / 2 : width / 2;

      canvas.save();

      final BitmapShader bitmapShader = new BitmapShader(bitmap, tileModeX, tileModeY);

      state.paint.setShader(bitmapShader);
      state.paint.setAntiAlias(true);

      copyBounds(this.bounds);
      state.paint.getShader();
      // Refresh the cached bounds only once after onBoundsChange has set the flag.
      if (boundsChanged) {
          bounds.set(getBounds());
          boundsChanged = false;
      }
      // The centre comes from the intrinsic size, not the bounds, using integer division. A
      // 200x100 bitmap gives centre (100,50) and radius 50.
      canvas.drawCircle(width / 2, height / 2, radius, state.paint);
    }
  }

  @Override
    public int getChangingConfigurations() {
    return super.getChangingConfigurations() | state.changingConfigurations;
  }

  @Override
    public final ConstantState getConstantState() {
    // Store this drawable's changing configurations in the state, so drawables created from it
    // report them too.
    state.changingConfigurations = super.getChangingConfigurations();
    return state;
  }

  @Override
    public int getIntrinsicHeight() {
    return height;
  }

  @Override
    public int getIntrinsicWidth() {
    return width;
  }

  @Override
    public int getOpacity() {
    // Only a circle is painted, so the area outside it is always transparent.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
    public Drawable mutate() {
    // The state is copied at most once. After that, paint changes no longer reach other drawables
    // built from the original state.
    if (!mutated && super.mutate() == this) {
      state = new RoundedBitmapState(state);
      mutated = true;
    }
    return this;
  }

  @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
  }

  @Override
    public void setAlpha(int alpha) {
    state.paint.setAlpha(alpha);
  }

  @Override
    public void setColorFilter(ColorFilter cf) {
    state.paint.setColorFilter(cf);
  }

  @Override
    public void setDither(boolean dither) {
    state.paint.setDither(dither);
  }

  final static class RoundedBitmapState extends ConstantState {
    Bitmap bitmap;
    int changingConfigurations;
    int gravity = Gravity.FILL;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    Shader.TileMode tileModeX;
    Shader.TileMode tileModeY;

    int targetDensity = DisplayMetrics.DENSITY_DEFAULT;

    RoundedBitmapState(Bitmap bitmap) {
      this.bitmap = bitmap;
      paint.setAntiAlias(true);
    }

    RoundedBitmapState(RoundedBitmapState orig) {
      this(orig.bitmap);
      changingConfigurations = orig.changingConfigurations;
      gravity = orig.gravity;
      tileModeX = orig.tileModeX;
      tileModeY = orig.tileModeY;
      targetDensity = orig.targetDensity;
      // A separate Paint keeps alpha, filter and dither changes on the copy from leaking back to
      // the original.
      paint = new Paint(orig.paint);
      paint.setAntiAlias(true);
    }

    @Override
      public int getChangingConfigurations() {
      return changingConfigurations;
    }

    @Override
      public Drawable newDrawable() {
      return new RoundedBitmapDrawable(this, null);
    }

    @Override
      public Drawable newDrawable(Resources res) {
      return new RoundedBitmapDrawable(this, res);
    }
  }
}
