package com.duowan.zaltalix.core.callback;

import java.lang.invoke.LambdaForm$Hidden;

final class ServerCodeCallback implements d.c.b_2 {
    private final int serverCode;

    private ServerCodeCallback(final int serverCode) {
        this.serverCode = serverCode;
    }

    /**
     * Used as the periodic resend action; the tick value is ignored.
     */
    public static d.c.b_2 create(final int serverCode) {
        return new ServerCodeCallback(serverCode);
    }

    @Override
    @LambdaForm$Hidden
    public void call(final Object x) {
        TcpRequest.onTimeout(serverCode, ((Long) x));
    }
}
