/*
 * Action1 for the TCP request's 500 ms interval: each tick, cast to Long, makes
 * TcpRequest.onTimeout resend the packet for the stored server code.
 */
package com.duowan.zaltalix.core.callback;


final class ServerCodeCallback implements rx.functions.Action1 {
    private final int serverCode;

    private ServerCodeCallback(final int serverCode) {
        this.serverCode = serverCode;
    }

    public static rx.functions.Action1 create(final int serverCode) {
        return new ServerCodeCallback(serverCode);
    }

    @Override
    public void call(final Object x) {
        TcpRequest.onTimeout(serverCode, ((Long) x));
    }
}
