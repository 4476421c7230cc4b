/*
 * Stateless singleton action that casts its argument to Integer and passes it to
 * NetLogicApi.cancelRequest; an argument of any other type throws ClassCastException, a null one
 * NullPointerException.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class ServerCodeConsumer implements rx.functions.Action1<Object> {
    private static final ServerCodeConsumer INSTANCE = new ServerCodeConsumer();

    private ServerCodeConsumer() {
    }

    public static rx.functions.Action1<Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(final Object timestamp) {
        NetLogicApi.cancelRequest(((Integer) timestamp).intValue());
    }
}
