// Stand-in for the string helper of the YY live-voice SDK (com.ycloud.live), which no registry
// serves: the one member the three kingdoms' seat list calls.
package com.ycloud.live.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
