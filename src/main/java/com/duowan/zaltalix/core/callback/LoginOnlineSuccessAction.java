/*
 * Binds a ConnectManager instance and a login callback into an action that receives a
 * LoginOnlineResponse and passes all three to the static ConnectManager.handleLoginOnlineResponse.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;

final class LoginOnlineSuccessAction implements d.c.b_2 {

    /**
     * The instance has to be carried here because the handler it is passed to is static.
     */
    private final ConnectManager owner;
    private final ConnectManager.LoginCallback callback;

    private LoginOnlineSuccessAction(ConnectManager owner, ConnectManager.LoginCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public static d.c.b_2 create(ConnectManager owner, ConnectManager.LoginCallback callback) {
        return new LoginOnlineSuccessAction(owner, callback);
    }

    @Override
    public void call(Object arg) {
        ConnectManager.handleLoginOnlineResponse(this.owner, this.callback, (LoginOnlineResponse) arg);
    }

}
