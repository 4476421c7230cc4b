/*
 * Binds a login callback into an action that casts its argument to Throwable and passes it with
 * that callback to ConnectManager.handleLoginError.
 */
package com.duowan.zaltalix.core.callback;

final class LoginErrorAction implements d.c.b_2 {

    private final ConnectManager.LoginCallback callback;

    private LoginErrorAction(ConnectManager.LoginCallback callback) {
        this.callback = callback;
    }

    public static d.c.b_2 create(ConnectManager.LoginCallback callback) {
        return new LoginErrorAction(callback);
    }

    @Override
    public void call(Object arg) {
        // Non-Throwable arguments fail the cast.
        ConnectManager.handleLoginError(this.callback, (Throwable) arg);
    }

}
