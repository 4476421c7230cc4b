package com.duowan.zaltalix.core.callback;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.probe.LanDetector;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import d.i_2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class UdpRequest extends ConnectionHelper {
    /**
     * The first probe runs on the scheduler from d.h.d_2.c(), and a retry fires every 500 ms. Each
     * run opens its own socket, and each blocks for up to the full timeout.
     */
    public static i_2 probe(final String ip, final int port, final int serverCode, final long timeout, final ConnectionCallback connectionCallback) {
        final long timestamp = System.currentTimeMillis();
        final d.j.b_2 subscription = new d.j.b_2();
        SubscriptionUtil.schedule(d.h.d_2.c(), UdpProbeTask.create(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback));
        subscription.a(d.b_2.a(500L, TimeUnit.MILLISECONDS).f().a(UdpRetryAction.create(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback)));
        // Failure code 2 tells UDP apart from the TCP code 1.
        subscription.a(d.b_2.b(timeout, TimeUnit.MILLISECONDS).f().a(d.a.b.a_2.a()).a(UdpTimeoutAction.create(connectionCallback, subscription)));
        return subscription;
    }

    static void retryProbe(final String ip, final int port, final int serverCode, final long timeout, final d.j.b_2 subscription, final long timestamp, final ConnectionCallback connectionCallback, final Long ms) {
        runProbe(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback);
    }

    static void onTimeout(final ConnectionCallback connectionCallback, final d.j.b_2 subscription, final Long ms) {
        connectionCallback.onResult(2);
        subscription.c();
    }

    static void restartProbe(final String ip, final int port, final int serverCode, final long timeout, final d.j.b_2 subscription, final long timestamp, final ConnectionCallback connectionCallback) {
        runProbe(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback);
    }

    public static void runProbe(final String ip, final int port, final int serverCode, final long timeout, final d.j.b_2 subscription, final long timestamp, final ConnectionCallback connectionCallback) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // A timeout above Integer.MAX_VALUE ms overflows this int cast.
            socket.setSoTimeout((int) timeout);
            final byte[] probeData = buildProbePacket();
            final byte[] requestData = buildRequest(serverCode);
            final InetAddress address = InetAddress.getByName(ip);
            socket.send(new DatagramPacket(probeData, probeData.length, address, port));
            socket.send(new DatagramPacket(requestData, requestData.length, address, port));
            // Replies longer than 100 bytes are truncated; only their arrival matters.
            final byte[] data = new byte[100];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            socket.receive(packet);
            com.a.a.b_2.b("recv data length = %d", packet.getLength());
            final long delayMs = System.currentTimeMillis() - timestamp;
            // Delay is measured from the start of the whole probe, not from this retry.
            if (!subscription.d()) {
                connectionCallback.onResultWithDelay(2, delayMs);
            }
            subscription.c();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Five bytes: the type byte 1, then the little-endian user id.
     */
    public static byte[] buildProbePacket() {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeByte(1);
            out.write(toBytes((int) UserSession.getInstance().getUserId()));
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    /**
     * Type byte 0x02, server code, user id, probe bytes, then padding to 800 bytes in total.
     */
    public static byte[] buildRequest(final int serverCode) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeByte(0x02);
            out.write(toBytes(serverCode));
            out.write(toBytes((int) UserSession.getInstance().getUserId()));
            out.write(LanDetector.PROBE_PACKET);
            writePadding(out);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }
}
