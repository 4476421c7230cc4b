package com.duowan.zaltalix.core.callback;

import android.text.TextUtils;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.probe.StatReporter;

import d.i_2;

import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionHelper {

    private static int count;

    public static int getCount() {
        return count;
    }

    public interface ConnectionCallback {
        void onResult(int what);

        void onResultWithDelay(int what, long delay);
    }

    /**
     * TCP and UDP probes run together. The gate swallows the first failure; only a second failure
     * is reported. Any success is reported immediately.
     */
    public static i_2 connect(final GameInfo gameInfo, final long timeout, final ConnectionCallback callback) {

        final ConnectManager.ConnectSubscriber connectSubscriber = ConnectManager.newSubscription((NetLogicApi.ConnectListener) null);
        boolean hasUdp = !TextUtils.isEmpty(gameInfo.getUdpIp());

        // Without a UDP probe the TCP result is reported as soon as it arrives
        final org.a.a.b.c.a_2 gate = new org.a.a.b.c.a_2();

        if(!hasUdp) {
            gate.a(true);
        }

        connectSubscriber.add(TcpRequest.request(gameInfo.getCreatorId(), timeout, new ConnectionCallback() {
            @Override
            public void onResult(int what) {
                // The timeout figure is reported here as the delay.
                StatReporter.report(false, timeout);
                if(gate.a()) {
                    connectSubscriber.post(NotifyTaskImmediate.create(callback, what, connectSubscriber));
                } else {
                    gate.a(true);
                }
            }

            @Override
            public void onResultWithDelay(int what, long delay) {
                StatReporter.report(true, delay);
                connectSubscriber.post(NotifyTaskDelayed.create(callback, what, delay, connectSubscriber));
            }
        }));

        if(hasUdp) {
            connectSubscriber.add(UdpRequest.probe(gameInfo.getUdpIp(), gameInfo.getUdpPort(), gameInfo.getCreatorId(), timeout, new ConnectionCallback() {
                @Override
                public void onResult(int what) {
                    if(gate.a()) {
                        connectSubscriber.post(UdpNotifyTaskImmediate.create(callback, what, connectSubscriber));
                    } else {
                        gate.a(true);
                    }
                }

                @Override
                public void onResultWithDelay(int what, long delay) {
                    connectSubscriber.post(UdpNotifyTaskDelayed.create(callback, what, delay, connectSubscriber));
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
            out.write(org.a.a.b.f.a(800 - out.size()));
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Little-endian: 0x01020304 becomes {04, 03, 02, 01}.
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
