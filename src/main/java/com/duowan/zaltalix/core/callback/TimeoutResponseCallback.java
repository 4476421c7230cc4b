package com.duowan.zaltalix.core.callback;

import java.lang.invoke.LambdaForm$Hidden;

final class TimeoutResponseCallback implements d.c.b_2 {
    private final ConnectionHelper.ConnectionCallback target;
    private final d.j.b_2 request;

    private TimeoutResponseCallback(final ConnectionHelper.ConnectionCallback target, final d.j.b_2 request) {
        this.target = target;
        this.request = request;
    }

    /**
     * Reports the timeout and then clears the request.
     */
    public static d.c.b_2 create(final ConnectionHelper.ConnectionCallback target, final d.j.b_2 request) {
        return new TimeoutResponseCallback(target, request);
    }

    @Override
    @LambdaForm$Hidden
    public void call(final Object x) {
        TcpRequest.onTimeoutNotify(target, request, (Long) x);
    }
}
