/*
 * Probes a game host over UDP: the first attempt runs on the io scheduler, a 500 ms interval
 * drives ParamBoundAction, and after the timeout a timer delivers to BoundAction on the main
 * thread. Each attempt opens its own socket, sends a short probe datagram and a padded request,
 * then waits for one reply. The first reply reports its delay with code 2 and unsubscribes the
 * shared CompositeSubscription, cancelling the interval and timer.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.probe.LanDetector;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import rx.Subscription;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class UdpRequest extends ConnectionHelper {
    public static Subscription probe(final String ip, final int port, final int serverCode, final long timeout, final ConnectionCallback connectionCallback) {
        final long timestamp = System.currentTimeMillis();
        final rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();
        SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(), UdpProbeTask.create(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback));
        subscription.add(rx.Observable.interval(500L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribe(ParamBoundAction.create(ip, port, serverCode, timestamp, subscription, timeout, connectionCallback)));
        subscription.add(rx.Observable.timer(timeout, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(BoundAction.create(connectionCallback, subscription)));
        return subscription;
    }

    static void onIntervalTick(final String ip, final int port, final int serverCode, final long timestamp, final rx.subscriptions.CompositeSubscription subscription, final long timeout, final ConnectionCallback connectionCallback, final Long ms) {
        runProbe(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback);
    }

    /**
     * Reports code 2 as a failure and cancels every part of the probe; the tick value is ignored.
     */
    static void onTimeout(final ConnectionCallback connectionCallback, final rx.subscriptions.CompositeSubscription subscription, final Long ms) {
        connectionCallback.onResult(2);
        subscription.unsubscribe();
    }

    static void restartProbe(final String ip, final int port, final int serverCode, final long timeout, final rx.subscriptions.CompositeSubscription subscription, final long timestamp, final ConnectionCallback connectionCallback) {
        runProbe(ip, port, serverCode, timeout, subscription, timestamp, connectionCallback);
    }

    /**
     * Each call blocks in receive for up to timeout ms, so overlapping calls each hold their own
     * socket and never see one another's replies.
     */
    public static void runProbe(final String ip, final int port, final int serverCode, final long timeout, final rx.subscriptions.CompositeSubscription subscription, final long timestamp, final ConnectionCallback connectionCallback) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // A timeout of 0 makes receive wait with no limit, since an SO_TIMEOUT of 0 means
            // infinite.
            socket.setSoTimeout((int) timeout);
            final byte[] probeData = buildProbePacket();
            final byte[] requestData = buildRequest(serverCode);
            final InetAddress address = InetAddress.getByName(ip);
            socket.send(new DatagramPacket(probeData, probeData.length, address, port));
            socket.send(new DatagramPacket(requestData, requestData.length, address, port));
            // Replies longer than 100 bytes are cut to 100; the content is not checked, so any
            // datagram counts.
            final byte[] data = new byte[100];
            final DatagramPacket packet = new DatagramPacket(data, data.length);
            socket.receive(packet);
            com.a.a.b_2.b("recv data length = %d", packet.getLength());
            final long delayMs = System.currentTimeMillis() - timestamp;
            // Only the first successful attempt reports; later replies, or one after the timeout,
            // are dropped.
            if (!subscription.isUnsubscribed()) {
                connectionCallback.onResultWithDelay(2, delayMs);
            }
            subscription.unsubscribe();
        } catch (final Exception e) {
            // A failed lookup, send error or receive timeout is only printed; failure is then left
            // to the timeout path, and the finally block closes the socket either way.
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Five bytes: a 1 marker, then the user id as a little-endian int cut to 32 bits.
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
     * Same layout as TcpRequest.buildPacket with a leading 0x02 marker: server code 5 gives 05 00
     * 00 00 after the marker, then the user id, LanDetector.PROBE_PACKET and padding to 800 bytes.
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
