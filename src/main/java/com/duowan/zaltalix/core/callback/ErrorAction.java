/*
 * Turns an error callback into an action that casts its argument to Throwable and passes it with
 * the callback to ConnectManager.notifyError.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class ErrorAction implements d.c.b_2 {

    private final NetLogicApi.ErrorCallback listener;

    private ErrorAction(NetLogicApi.ErrorCallback listener) {
        this.listener = listener;
    }

    public static d.c.b_2 create(NetLogicApi.ErrorCallback listener) {
        return new ErrorAction(listener);
    }

    @Override
    public void call(Object arg) {
        // A non-Throwable argument fails the cast; null passes through.
        ConnectManager.notifyError(this.listener, (Throwable) arg);
    }

}
