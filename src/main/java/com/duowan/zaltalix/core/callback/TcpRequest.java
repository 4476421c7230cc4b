/*
 * Measures TCP reachability over the NetLogicApi game data channel by sending a packet, resending
 * it every 500 ms, and reporting the first reply with its elapsed time or, at the timeout,
 * onResult(1). The listener, interval and timer share one CompositeSubscription, so the first
 * outcome cancels the rest.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.probe.LanDetector;

import rx.Subscription;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TcpRequest extends ConnectionHelper {
    public static Subscription request(final int serverCode, final long timeout, final ConnectionCallback connectionCallback) {
        final long timestamp = System.currentTimeMillis();
        final rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();
        // The listener is registered before the first send so that an immediate reply still finds
        // it.
        subscription.add(ConnectManager.addGameDataListener(TcpResponseHandler.create(timestamp, subscription, connectionCallback)));
        sendPacket(serverCode);
        // Resends begin 500 ms after the first send and stop once the composite is unsubscribed.
        subscription.add(rx.Observable.interval(500L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribe(ServerCodeCallback.create(serverCode)));
        subscription.add(rx.Observable.timer(timeout, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(TimeoutResponseCallback.create(connectionCallback, subscription)));
        return subscription;
    }

    /**
     * Layout: server code and user id as 4-byte little-endian ints, the user id cut to its low 32
     * bits, then LanDetector.PROBE_PACKET, then random padding to 800 bytes.
     */
    public static byte[] buildPacket(final int serverCode) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.write(toBytes(serverCode));
            out.write(toBytes((int) UserSession.getInstance().getUserId()));
            out.write(LanDetector.PROBE_PACKET);
            writePadding(out);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    private static void sendPacket(final int serverCode) {
        NetLogicApi.sendGameData(buildPacket(serverCode));
    }

    static void onTimeout(final int serverCode, final Long ms) {
        sendPacket(serverCode);
    }

    static void onTimeoutNotify(final ConnectionCallback connectionCallback, final rx.subscriptions.CompositeSubscription subscription, final Long ms) {
        connectionCallback.onResult(1);
        subscription.unsubscribe();
    }

    /**
     * Reports only while still subscribed, so a reply after the timeout or a second reply is
     * dropped; a start at 1000 ms and a reply at 1250 ms report 250.
     */
    static void onResponse(final long timestamp, final rx.subscriptions.CompositeSubscription subscription, final ConnectionCallback connectionCallback, final byte[] bytes) {
        final long delayMs = System.currentTimeMillis() - timestamp;
        if (!subscription.isUnsubscribed()) {
            connectionCallback.onResultWithDelay(1, delayMs);
        }
        subscription.unsubscribe();
    }
}
