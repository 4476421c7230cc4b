/*
 * Checks LanDetector against a UDP socket on loopback port 19132 that answers each probe with a
 * zero-filled datagram of a length the test controls. The detector posts LanStateEvent on the
 * default EventBus, and States collects each entered flag. A 40-byte answer must give one true,
 * and switching to 33 bytes must give one false. The finally block stops the detector, closes the
 * socket and unregisters the subscriber so none of them outlast the test.
 */
package com.duowan.zaltalix.core.probe;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.duowan.mcbox.zaltalix.StandIns;

/**
 * The LAN probe: LanDetector asks the local game on its LAN port once a second and tells
 * when a LAN game opens (a long answer) and closes (the short 33-byte answer).
 */
@RunWith(RobolectricTestRunner.class)
public class LanDetectorTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    public static class States {
        final List<Boolean> entered = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLanState(LanDetector.LanStateEvent event) {
            entered.add(event.entered);
        }
    }

    @Test
    public void tellsWhenTheLocalGameOpensAndClosesItsLanWorld() throws SocketException {
        States states = new States();
        EventBus.getDefault().register(states);
        // Any length other than the 33-byte closed answer reads as an open LAN game; 40 is used
        // here.
        AtomicInteger answerLength = new AtomicInteger(40);
        // Created unbound so it can be bound to the loopback address explicitly.
        DatagramSocket game = new DatagramSocket(null);
        game.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 19132));
        // Answers every probe with the current length; closing the socket makes receive throw,
        // which ends the thread.
        Thread answering = new Thread(() -> {
            byte[] buf = new byte[64];
            while (!game.isClosed()) {
                try {
                    DatagramPacket probe = new DatagramPacket(buf, buf.length);
                    game.receive(probe);
                    game.send(new DatagramPacket(new byte[answerLength.get()], answerLength.get(), probe.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        answering.start();
        try {
            LanDetector.getInstance().start2();
            // Exactly one event after the game opens; the later check expects a second event only
            // after the answer shrinks, so [true, false] also rules out repeats.
            StandIns.waitFor("the LAN game to be seen", 10000, () -> states.entered.size() == 1);
            answerLength.set(33);
            StandIns.waitFor("the LAN game to be gone", 10000, () -> states.entered.size() == 2);
            assertEquals(List.of(true, false), states.entered);
        } finally {
            LanDetector.getInstance().stop();
            game.close();
            EventBus.getDefault().unregister(states);
        }
    }
}
