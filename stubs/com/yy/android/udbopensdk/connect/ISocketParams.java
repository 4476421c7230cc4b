/*
 * Stand-in for com.yy.android.udbopensdk.connect.ISocketParams of the YY UDB open SDK (no registry
 * serves it), written from SocketConnect, SocketThread and OpenUdbSdk: one request to the login
 * server (the classes in connect.request). It gives the bytes to send (SocketThread adds the length
 * prefix), reads the server's reply into its ack, and gives the account that the ack signs in (or
 * null). The message format is in UdbProtoParser.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public interface ISocketParams {

    /**
     * Equal for two requests that SocketConnect must not have in flight together.
     */
    String toString4RepeatChecking();

    byte[] getReqByteData();

    UdbProtoParser.TransMsgAck parseResultAck(byte[] data);

    UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack);

    IUdbResult transResultData(UdbProtoParser.UdbProto proto);

    Object getAccountData(IUdbResult result);
}
