/*
 * Maps a small index onto one of three platform ProgressBar style attributes; get falls back to
 * the middle entry, and of is the same lookup under another name.
 */
package com.duowan.mconline.core.util;

/**
 * The spinner sizes a loading dialog can show, by number: 0 small, 1 normal, 2 large. Each is the
 * style attribute to build the dialog's ProgressBar with (new ProgressBar(context, null, style));
 * a number out of range gives the normal one.
 */
public class LoadingStyles {

    private static final int[] STYLES = {
            android.R.attr.progressBarStyleSmall,
            android.R.attr.progressBarStyle,
            android.R.attr.progressBarStyleLarge,
    };

    public static int get(int index) {
        return index >= 0 && index < STYLES.length ? STYLES[index] : STYLES[1];
    }

    public static int of(int index) {
        return get(index);
    }
}
