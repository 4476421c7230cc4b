package com.duowan.zaltalix.core.probe;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DisplayUtils {

    public static int pxToSp(Context context, float pxValue) {
        DisplayMetrics metric = getDisplayMetrics2(context);
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs, for
        // example 15.6 → 16.
        return (int) (pxValue / metric.scaledDensity + 0.5f);
    }

    public static int dpToPx(Context context, int dpValue) {
        float density = getDensity(context);
        // At density 1.5, 10 dp gives 15.5, which truncates to 15.
        return (int) (dpValue * density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metric = res.getDisplayMetrics();
        return metric;
    }

    public static void setKeyboardVisible(Context context, View view, boolean isVisible) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses showSoftInputFromInputMethod, while hiding uses hideSoftInputFromWindow.
        if (isVisible)
            mgr.showSoftInputFromInputMethod(view.getWindowToken(), 0);
        else
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static float getDensity(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().density;
    }

    public static String getDeviceInfo(Context context) {
        // context is not used; the value comes only from Build, for example "brand-model/9".
        return Build.BRAND + "-" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
}
