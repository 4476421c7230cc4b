/*
 * Stand-in for com.yy.android.udbopensdk.utils.UdbException of the YY UDB open SDK (no registry
 * serves it), written from SocketThread and OpenUdbSdk/LoginHelper: a checked SDK failure with a
 * message.
 */
package com.yy.android.udbopensdk.utils;

public class UdbException extends Exception {

    private static final long serialVersionUID = 1L;

    public UdbException(String message) {
        super(message);
    }
}
