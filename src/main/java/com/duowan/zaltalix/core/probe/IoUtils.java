/*
 * A single static close helper for any Closeable, for cleanup paths where a close error should
 * neither throw nor be logged.
 */
package com.duowan.zaltalix.core.probe;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes quietly: a null stream is skipped and an error on close is ignored, so it can be
     * called from a finally block on streams that may already be closed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
