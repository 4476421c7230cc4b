/*
 * Wraps HostGameController.startGame in a Runnable so start can hand it to stopThen, and holds
 * only the host reference.
 */
package com.duowan.mconline.core;

final class StartGameTask implements Runnable {

    private final HostGameController host;

    private StartGameTask(HostGameController host) {
        this.host = host;
    }

    public static Runnable create(HostGameController host) {
        return new StartGameTask(host);
    }

    @Override public void run() {
        host.startGame();
    }
}
