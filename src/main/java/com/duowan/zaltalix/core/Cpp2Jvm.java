/*
 * Entry for native callbacks; it routes each call to CoreDispatcher and replaces a null result
 * with an empty array.
 */
package com.duowan.zaltalix.core;

public class Cpp2Jvm {
    
    public static String[] call(String[] args) {
		String[] ret = CoreDispatcher.getInstance().dispatchQuietly(args);
		return ret == null ? new String[0] : ret;
    }
    
}
