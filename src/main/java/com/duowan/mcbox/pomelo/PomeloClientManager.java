/*
 * Keeps one shared pomelo Client, created and initialised the first time getInstance is called,
 * and forwards connect, notify, request, stream and handler calls to it. The notify, request and
 * requestStream methods check isConnected first and return -1 without touching the client unless
 * the client reports state 3. The nested handlers adapt the client's raw byte callbacks.
 * StreamPushHandler and RequestResponseHandler decide from the first byte whether a payload is
 * text or binary, then strip that byte before calling the hooks a subclass can override.
 */
package com.duowan.mcbox.pomelo;

import android.util.Log;

import com.netease.pomelo.Client;

public class PomeloClientManager {

    public static class StreamPushHandler implements Client.StreamEventHandler {
        public void onStringMessage(String event, String message) {
        }

        public void onBinaryMessage(String event, byte[] message) {
        }

        @Override
        public void handle(int eventCode, String event, byte[] data) {
            // Pushes with a non-zero event code, null data or no bytes are dropped without calling
            // either hook.
            if (eventCode == 0 && data != null && data.length != 0) {
                // A leading '0' marks a text payload; anything else is binary.
                if (data[0] == '0') {
                    onStringMessage(event, new String(data, 1, data.length - 1));
                } else {
                    // The marker byte is left out: a 5-byte push yields a 4-byte payload, and a
                    // 1-byte push yields an empty one.
                    byte[] payload = new byte[data.length - 1];
                    System.arraycopy(data, 1, payload, 0, payload.length);
                    onBinaryMessage(event, payload);
                }
            }
        }
    }

    public static class NoOpNotifyHandler implements Client.NotifyCallback {

        @Override
        public void handle(int s) {
        }
    }

    public static class RequestResponseHandler implements Client.StreamRequestCallback {

        public void onStringResponse(int code, String data) {
            Log.d("PomeloClient", data);
        }

        public void onBinaryResponse(int code, byte[] data) {

        }

        public void onErrorResponse(int code, byte[] data) {

        }

        @Override
        public void handle(int code, byte[] data) {
            // Unlike pushes, failed responses are not dropped. A non-zero code, null data or empty
            // data goes to onErrorResponse with the original array, which may be null.
            if (code == 0 && data != null && data.length > 0) {
                // A leading '0' marks a text payload; anything else is binary.
                if (data[0] == '0')
                    onStringResponse(code, new String(data, 1, data.length - 1));
                else {
                    byte[] payload = new byte[data.length - 1];
                    System.arraycopy(data, 1, payload, 0, payload.length);
                    onBinaryResponse(code, payload);
                }
            } else {
                onErrorResponse(code, data);
            }
        }
    }

    private Client client;

    private static PomeloClientManager instance = null;

    private PomeloClientManager() {
        initClient();
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and
     * therefore the same client.
     */
    public static PomeloClientManager getInstance() {
        if (instance == null) {
            instance = new PomeloClientManager();
        }
        return instance;
    }

    private void initClient() {
        client = new Client();
        // libInit runs after the Client is constructed and before init. The local storage passed
        // to init stores nothing: read returns null and write returns -1.
        Client.libInit(3, null, null);
        client.init(false, false,
                new Client.LocalStorage() {

                    @Override
                    public String read() {
                        return null;
                    }

                    @Override
                    public int write(String data) {
                        return -1;
                    }
                });
    }

    public int removeEventHandler(int handle) {
        return client.rmEventHandler(handle);
    }

    /**
     * Both add methods register through the same client call and pass its int result back
     * unchanged.
     */
    public int addPushHandler(StreamPushHandler callback) {
        return client.addStreamEventHandler(callback);
    }

    public int addStreamEventHandler(Client.StreamEventHandler callback) {
        return client.addStreamEventHandler(callback);
    }

    public int connect(String host, int port) {
        return client.connect(host, port);
    }

    public int notify(String route, String message, int timeout, NoOpNotifyHandler callback) {
        // When not connected, -1 is returned and the callback is never invoked, so a caller must
        // not wait for it in that case. The same holds for request and requestStream.
        if (!isConnected()) {
            return -1;
        }
        return client.notify(route, message, timeout, callback);
    }

    public int request(String route, String message, int timeout, RequestResponseHandler callback) {
        if (!isConnected()) {
            return -1;
        }
        return client.request(route, message, timeout, callback);
    }

    public int requestStream(String route, byte[] message, int timeout, RequestResponseHandler callback) {
        if (!isConnected()) {
            return -1;
        }
        return client.requestStream(route, message, timeout, callback);
    }

    public int getState() {
        return client.state();
    }

    public Client getClient() {
        return client;
    }

    // State 3 is connected.
    public boolean isConnected() {
        // Returns false instead of failing if the client is null.
        return client == null ? false : client.state() == 3;
    }

    // Disconnects only while connected (3) or connecting (2).
    public int disconnect() {
        if (client.state() == 3
                || client.state() == 2) {
            Log.d("PomeloClient", "disconnectCurrentServer - disconnect");
            return client.disconnect();
        }
        // Returns 0 without calling the client when it is in any other state.
        return 0;
    }
}
