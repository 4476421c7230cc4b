package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Stateless, so one shared instance serves every caller.
 */
final class ServerCodeConsumer implements d.c.b_2 {
    private static final ServerCodeConsumer INSTANCE = new ServerCodeConsumer();

    private ServerCodeConsumer() {
    }

    public static d.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    @LambdaForm$Hidden
    public void call(final Object timestamp) {
        // Throws ClassCastException if the value passed in is not an Integer.
        NetLogicApi.cancelRequest(((Integer) timestamp).intValue());
    }
}
