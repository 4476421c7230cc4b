/*
 * Checks whether a game host answers by running a TCP request and, when the game has a UDP
 * address, a UDP probe in parallel, both feeding one ConnectSubscriber. A reply with a delay is
 * posted at once, while a failure is posted only after both probes have failed, tracked by a
 * shared MutableBoolean. TcpRequest and UdpRequest extend this class to reuse its packet helpers.
 */
package com.duowan.zaltalix.core.callback;

import android.text.TextUtils;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.probe.StatReporter;

import rx.Subscription;

import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionHelper {

    /**
     * Plain static counter shared by all callers; only incrementCount and resetCount change it.
     */
    private static int count;

    public static int getCount() {
        return count;
    }

    /**
     * onResult carries a failure or timeout, onResultWithDelay a reply with its round-trip time in
     * milliseconds; TCP passes 1 and UDP passes 2 as what.
     */
    public interface ConnectionCallback {
        void onResult(int what);

        void onResultWithDelay(int what, long delay);
    }

    public static Subscription connect(final GameInfo gameInfo, final long timeout, final ConnectionCallback callback) {

        final ConnectManager.ConnectSubscriber connectSubscriber = ConnectManager.newSubscription((NetLogicApi.ErrorCallback) null);
        boolean hasUdp = !TextUtils.isEmpty(gameInfo.getUdpIp());

        // Without a UDP probe the TCP result is reported as soon as it arrives
        final org.apache.commons.lang3.mutable.MutableBoolean gate = new org.apache.commons.lang3.mutable.MutableBoolean();

        if(!hasUdp) {
            gate.setValue(true);
        }

        connectSubscriber.addSubscription(TcpRequest.request(gameInfo.getCreatorId(), timeout, new ConnectionCallback() {
            @Override
            public void onResult(int what) {
                StatReporter.reportPingDelay(false, timeout);
                // With UDP, the first failure only flips the gate and the second one is reported,
                // so a TCP timeout while UDP is still waiting reports nothing yet.
                if(gate.booleanValue()) {
                    connectSubscriber.onNext(NotifyTaskImmediate.create(callback, what, connectSubscriber));
                } else {
                    gate.setValue(true);
                }
            }

            @Override
            public void onResultWithDelay(int what, long delay) {
                // A reply is reported straight away, regardless of the gate.
                StatReporter.reportPingDelay(true, delay);
                connectSubscriber.onNext(NotifyTaskDelayed.create(callback, what, delay, connectSubscriber));
            }
        }));

        if(hasUdp) {
            connectSubscriber.addSubscription(UdpRequest.probe(gameInfo.getUdpIp(), gameInfo.getUdpPort(), gameInfo.getCreatorId(), timeout, new ConnectionCallback() {
                @Override
                public void onResult(int what) {
                    if(gate.booleanValue()) {
                        connectSubscriber.onNext(UdpNotifyTaskImmediate.create(callback, what, connectSubscriber));
                    } else {
                        gate.setValue(true);
                    }
                }

                @Override
                public void onResultWithDelay(int what, long delay) {
                    connectSubscriber.onNext(UdpNotifyTaskDelayed.create(callback, what, delay, connectSubscriber));
                }
            }));
        }

        return connectSubscriber;
    }

    public static void resetCount() {
        count = 0;
    }

    // Pads the packet with random bytes up to 800 bytes
    public static void writePadding(final DataOutputStream out) {
        try {
            // Callers must have written at most 800 bytes; after 8 bytes this appends 792 random
            // ones.
            out.write(org.apache.commons.lang3.RandomUtils.nextBytes(800 - out.size()));
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Little-endian: 0x01020304 becomes 04 03 02 01.
     */
    public static byte[] toBytes(final int v) {
        final byte[] bytes = new byte[4];
        bytes[0] = (byte) (v & 0xff);
        bytes[1] = (byte) ((v >> 8) & 0xff);
        bytes[2] = (byte) ((v >> 16) & 0xff);
        bytes[3] = (byte) ((v >> 24) & 0xff);
        return bytes;
    }

    public static void incrementCount() {
        count++;
    }
}
