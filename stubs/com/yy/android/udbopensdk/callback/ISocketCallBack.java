/*
 * Stand-in for com.yy.android.udbopensdk.callback.ISocketCallBack of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk and SocketThread: the answer to one socket request,
 * with the parsed ack and the account the request gives for it (ISocketParams.getAccountData).
 */
package com.yy.android.udbopensdk.callback;

public interface ISocketCallBack {

    void onResult(IUdbResult result, Object extra);

    void onFail(String reason);
}
