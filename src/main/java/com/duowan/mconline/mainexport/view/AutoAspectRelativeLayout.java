/*
 * Layout that can derive one dimension from the other using a width-to-height ratio. Mode and
 * ratio come from XML attributes or the setters, and are applied in onMeasure just before
 * RelativeLayout measures its children.
 */
package com.duowan.mconline.mainexport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.duowan.mconline.mainexport.R;

/**
 * 根据自身宽/高/宽高比计算适应尺寸.
 */
public class AutoAspectRelativeLayout extends RelativeLayout {
    /**
     * 0 adjusts nothing, 1 derives width from height, 2 derives height from width; other values
     * also adjust nothing.
     */
    private int autoAspectMode = 0;
    private float aspectRatio = 1f; // default aspect ratio

    /**
     * Reads no attributes, so mode stays 0 and the ratio stays 1 until the setters are called.
     */
    public AutoAspectRelativeLayout(Context context) {
        super(context);
    }

    public AutoAspectRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoAspectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AutoAspectRelativeLayout,
                0, 0);

        int autoAspect = a.getInt(R.styleable.AutoAspectRelativeLayout_autoAspect, 0);
        float aspectRatio = a.getFloat(R.styleable.AutoAspectRelativeLayout_aspectRatio, 1f);
        // Values are copied out before recycle, since the TypedArray cannot be read afterwards.
        a.recycle();

        setAspectRatio(aspectRatio);
        setAutoAspect(autoAspect);
    }

    public void setAutoAspect(int mode) {
        autoAspectMode = mode;
        // Triggers a new measure pass so the change takes effect.
        requestLayout();
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Adjusts only when the source dimension is EXACTLY. For example, height 300 with ratio
        // 1.5 forces width 450. Under AT_MOST or UNSPECIFIED, both specs pass through unchanged.
        if (autoAspectMode == 1 && measuredHeightMode == MeasureSpec.EXACTLY) {
            // as the height is already determined, we calc the width from aspect ratio
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY);
        } else if (autoAspectMode == 2 && measuredWidthMode == MeasureSpec.EXACTLY) {
            // as the width is already determined, we calc the height from aspect ratio
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth / aspectRatio), MeasureSpec.EXACTLY);
        }

        // Passes the adjusted specs on, so children are measured against the forced size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
