/*
 * Stand-in for com.yy.android.udbopensdk.connect.ConnectReporter of the YY UDB open SDK (no registry
 * serves it), written from SocketThread: the errors of setting up a connection. SocketThread goes on
 * to send its request only when the key exchange reports UNKNOWN (no error).
 */
package com.yy.android.udbopensdk.connect;

public class ConnectReporter {

    public enum ConnectErr {
        /** no error was found */
        UNKNOWN,
        /** the server refused the key exchange */
        EXCHANGE_KEY_REFUSED
    }
}
