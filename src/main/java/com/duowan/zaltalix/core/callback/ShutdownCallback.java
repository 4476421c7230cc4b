/*
 * Stateless kick listener whose every kick event only triggers ConnectManager.refreshEventBus, so
 * one shared instance can be reused.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;


final class ShutdownCallback implements NetLogicApi.KickedListener {

    private final static ShutdownCallback INSTANCE = new ShutdownCallback();

    private ShutdownCallback() {
    }

    public static NetLogicApi.KickedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onKicked() {
        ConnectManager.refreshEventBus();
    }

}
