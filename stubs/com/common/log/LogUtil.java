// Stand-in for an in-house logger, com.common.log.LogUtil (not served by any registry). Only the
// member callers use; messages go through the printf logger stand-in com.a.a.b_2.
package com.common.log;

import com.a.a.b_2;

public final class LogUtil {

    private LogUtil() {
    }

    public static void e(String message) {
        b_2.b(message);
    }
}
