// Stand-in for an in-house logger, com.log.util.Logger2 (not served by any registry). Only the
// members callers use; messages are formatted printf-style when args are given and go through the
// printf logger stand-in com.a.a.b_2.
package com.log.util;

import com.a.a.b_2;

public final class Logger2 {

    private Logger2() {
    }

    public static void log(String message, Object... args) {
        b_2.a(message, args);
    }

    public static void logFormat(String format, Object... args) {
        b_2.a(format, args);
    }

    public static void debug(String message, Object... args) {
        b_2.a(message, args);
    }
}
