package com.duowan.mcbox.mconline.utils;

import java.util.Locale;

/**
 * Opens the screens behind a user, a tribe or a mini-game from the lists that show them (a
 * player's profile by box id, a mini-game's create screen by type). Each member is added here by
 * the piece of work that brings its screen into the build.
 */
public class BoxDetailLauncher {

    /**
     * The address of a picture the catalogue names: a full address as it is, a path on the given
     * host otherwise; null when there is none.
     */
    public static String buildUrl(String host, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    /** A count as the lists show it: the number below 10000, in ten thousands (万) from there. */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000.0);
    }
}
