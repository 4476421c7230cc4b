/*
 * Packs a create-game callback with an int, a string and a second int so that
 * ConnectManager$14.notifyCreateGame can be invoked later through the Runnable interface.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class CreateGameResultTask implements Runnable {
    private final NetLogicApi.CreateGameCallback target;
    private final int value;
    private final String text;
    private final int count;

    private CreateGameResultTask(final NetLogicApi.CreateGameCallback target, final int value, final String text, final int count) {
        this.target = target;
        this.value = value;
        this.text = text;
        this.count = count;
    }

    /**
     * The constructor is private, so instances come only from this factory, typed as plain
     * Runnable.
     */
    public static Runnable create(final NetLogicApi.CreateGameCallback target, final int value, final String text, final int count) {
        return new CreateGameResultTask(target, value, text, count);
    }

    @Override
    public void run() {
        ConnectManager$14.notifyCreateGame(target, value, text, count);
    }
}
