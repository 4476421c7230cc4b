/*
 * Wraps a success callback as a Runnable that, unlike the other runnables here, calls onSuccess
 * directly instead of going through ConnectManager or a dispatcher.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;


final class ListenerRunnable implements Runnable {

    private final NetLogicApi.SuccessCallback listener;

    private ListenerRunnable(NetLogicApi.SuccessCallback listener) {
        this.listener = listener;
    }

    public static Runnable create(NetLogicApi.SuccessCallback listener) {
        return new ListenerRunnable(listener);
    }

    @Override
    public void run() {
        this.listener.onSuccess();
    }

}
