// Stand-in for an in-house logger, com.common.log.Logger2 (not served by any registry). Only the
// members callers use; messages go through the printf logger stand-in com.a.a.b_2.
package com.common.log;

import com.a.a.b_2;

public final class Logger2 {

    private Logger2() {
    }

    public static void log(String message, Object... args) {
        b_2.a(message, args);
    }

    public static void e(String message) {
        b_2.b(message);
    }
}
