/*
 * Static helpers for Android screen units, view styling, system UI and the soft keyboard. The unit
 * conversions read density or scaledDensity from the context's resources and round by adding 0.5
 * before the int cast truncates. The other helpers act only on the view or context passed in and
 * keep no state.
 */
package com.duowan.zaltalix.core.probe;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class DisplayUtils {

    /**
     * Divides by scaledDensity, which includes the user's font scale. For example, 45px at
     * scaledDensity 2.0 gives 22.5, plus 0.5 is 23.0, so 23sp.
     */
    public static int pxToSp(Context context, float pxValue) {
        DisplayMetrics metric = getDisplayMetrics2(context);
        return (int) (pxValue / metric.scaledDensity + 0.5f);
    }

    /**
     * Multiplies by density and rounds. For example, 3dp at density 1.5 gives 4.5, plus 0.5 is
     * 5.0, so 5px.
     */
    public static int dpToPx(Context context, int dpValue) {
        float density = getDensity(context);
        return (int) (dpValue * density + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        return (int) (spValue * getDisplayMetrics2(context).scaledDensity + 0.5f);
    }

    /**
     * Inverse of dpToPx. For example, 5px at density 1.5 gives 3.33, plus 0.5 truncates to 3dp.
     */
    public static int pxToDp(Context context, int pxValue) {
        return (int) (pxValue / getDensity(context) + 0.5f);
    }

    /**
     * Sets the view's margins in pixels; a view whose layout params carry no margins is left as
     * it is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // setMargins changes the params object in place, so the view must be told to lay
            // itself out again for the new margins to show.
            view.requestLayout();
        }
    }

    /**
     * Shows the image in its colours, or in grey when colorful is false.
     */
    public static void setColorful(ImageView imageView, boolean colorful) {
        if (colorful) {
            imageView.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // A colour matrix with saturation 0 keeps only brightness, which is what turns the
            // image grey.
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /**
     * Hides the status and navigation bars until the user swipes them back in.
     */
    public static void hideSystemUi(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void moveCursorToEnd(EditText editText) {
        // Placing the selection at the text length puts the caret after the last character. An
        // empty field gives position 0.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Returns the resources' own DisplayMetrics object, which supplies density and scaledDensity
     * for the conversions above.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metric = res.getDisplayMetrics();
        return metric;
    }

    public static void setKeyboardVisible(Context context, View view, boolean isVisible) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses showSoftInput, while hiding uses hideSoftInputFromWindow.
        if (isVisible)
            mgr.showSoftInput(view, 0);
        else
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as setKeyboardVisible with false, but takes the window token from the EditText.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static float getDensity(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().density;
    }

    /**
     * The context is not used. The result has the form brand-model/release, joining Build.BRAND,
     * Build.MODEL and Build.VERSION.RELEASE.
     */
    public static String getDeviceInfo(Context context) {
        return Build.BRAND + "-" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
}
