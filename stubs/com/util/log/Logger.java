// Stand-in for an in-house logger, com.util.log.Logger (not served by any registry). Only the
// members callers use; messages are formatted printf-style when args are given and go through the
// printf logger stand-in com.a.a.b_2.
package com.util.log;

import com.a.a.b_2;

public final class Logger {

    private Logger() {
    }

    public static void info(String message, Object... args) {
        b_2.a(message, args);
    }

    public static void error(String message, Object... args) {
        b_2.b(message, args);
    }
}
