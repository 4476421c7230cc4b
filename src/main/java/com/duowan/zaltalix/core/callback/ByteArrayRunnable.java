/*
 * Holds a game-data byte array and its listener as a Runnable, deferring
 * ConnectManager.notifyGameData until the Runnable is run.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class ByteArrayRunnable implements Runnable {

    private final NetLogicApi.GameDataListener listener;
    /**
     * Only the array reference is stored, so changes made to the array before run() are what the
     * listener sees.
     */
    private final byte[] data;

    private ByteArrayRunnable(NetLogicApi.GameDataListener listener, byte[] data) {
        this.listener = listener;
        this.data = data;
    }

    public static Runnable create(NetLogicApi.GameDataListener listener, byte[] data) {
        return new ByteArrayRunnable(listener, data);
    }

    @Override
    public void run() {
        ConnectManager.notifyGameData(this.listener, this.data);
    }

}
