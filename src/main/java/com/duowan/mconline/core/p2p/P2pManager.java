/*
 * Tracks peer-to-peer links to other players in an Integer-to-millis map holding the last
 * transport time for each user id. startTransport stamps a peer. A 2-second timeout loop
 * re-handshakes with idle peers, pings peers silent for over 3 s, and drops peers silent for over
 * 5 s. A separate 2-second ping loop targets one user at a time. Map access is guarded by the
 * manager's lock, and stop cancels both loops and disconnects every tracked peer.
 */
package com.duowan.mconline.core.p2p;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.GameState;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.probe.AppStorage;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.util.AppContext;

import rx.Subscription;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class P2pManager {

    private static P2pManager instance = new P2pManager();

    private Subscription timeoutSubscription;
    private Subscription pingSubscription;

    /**
     * User id to the last time startTransport ran for it. Only startTransport adds or refreshes an
     * entry, so a peer stays alive only while transport keeps arriving.
     */
    private Map<Integer, Long> pingTimes = new TreeMap<>();

    private P2pManager() { }

    public static P2pManager getInstance() {
        return instance;
    }

    /**
     * Starts the periodic timeout check if it is not running yet.
     */
    public void startTimeoutWatch() {
        if (!OnlineConfig.getInstance().isP2pEnabled()) {
            return;
        }
        // Starts a new loop only when the previous subscription is done, so repeated calls do not
        // stack timeout loops.
        if (SubscriptionUtil.isDone(timeoutSubscription)) {
            timeoutSubscription = rx.Observable.interval(2L, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(TimeoutCheckAction.create(this));
        }
        // ping the game creator when idle
        if (GameState.getInstance().isIdle() && com.duowan.zaltalix.core.state.GameState.isUdpReachable()) {
            startPing(com.duowan.zaltalix.core.state.GameState.getInfo().getCreatorId());
        }
    }

    /**
     * Runs startTransport on the io scheduler so callers are not blocked by the lock or the stat
     * report.
     */
    public void scheduleStartTransport(int userId) {
        SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(), ConnectRunnable.create(this, userId));
    }

    /**
     * Pings the game creator when P2P is enabled and the game is idle.
     */
    public void pingCreator() {
        if (!OnlineConfig.getInstance().isP2pEnabled()) {
            return;
        }
        if (com.duowan.zaltalix.core.state.GameState.isUdpReachable() && GameState.getInstance().isIdle()) {
            startPing(com.duowan.zaltalix.core.state.GameState.getInfo().getCreatorId());
        }
    }

    void startTransport(final int userId) {
        synchronized (this) {
            // put returns null only for a user not yet tracked, so the toast, the log call and the
            // stat report happen once per peer until it times out or stop clears the map. Every
            // call still refreshes the timestamp.
            if (pingTimes.put(userId, System.currentTimeMillis()) == null) {
                if (AppStorage.isDebugEnabled()) {
                    SubscriptionUtil.runOnMain(StartToastRunnable.getInstance());
                }
                com.a.a.b_2.a("Begin p2p transport, userId = %d", userId);
                StatReporter.reportEventArgs("e_p2p_connect", "host", String.valueOf(GameState.getInstance().isStopping()));
            }
        }
        // Once transport flows and the game is not stopping, the ping loop has done its job and is
        // cancelled.
        if (!GameState.getInstance().isStopping()) {
            SubscriptionUtil.cancelSubscription(pingSubscription);
        }
    }

    static void connect(Integer userId) {
        McGameAgent.getInstance().playerHandshake(userId);
    }

    /**
     * second is the interval's tick count, starting at 0 two seconds after startPing. Ticks 0 to 3
     * each send a burst, and tick 3 (about 8 s in) also cancels the loop. With the immediate burst
     * that makes five bursts.
     */
    final void pingPeer(final int userId, Long second) {
        if (second > 2L) {
            SubscriptionUtil.cancelSubscription(pingSubscription);
        }
        sendPingBurst(userId);
    }

    /**
     * Sends three pings in a row to the same user.
     */
    static void sendPingBurst(int userId) {
        com.a.a.b_2.a("send p2p ping..");
        McGameAgent.getInstance().pingPlayer(userId);
        McGameAgent.getInstance().pingPlayer(userId);
        McGameAgent.getInstance().pingPlayer(userId);
    }

    /**
     * The tick value is ignored. Everything runs under the lock, so startTransport cannot change
     * the map while it is scanned.
     */
    void checkTimeouts(Long tick) {
        Iterator<Map.Entry<Integer,Long>> iterator;
        synchronized (this) {
            // handshake again with every tracked peer while idle
            if (GameState.getInstance().isIdle()) {
                // retry(1) resubscribes once if the handshake stream errors, which handshakes
                // again with the same keys.
                rx.Observable.from(pingTimes.keySet())
                        .retry(1L)
                        .subscribe(ConnectAction.getInstance());
            }

            iterator = pingTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer,Long> entry = iterator.next();
                // Example for a peer stamped at t=0: a check at 4000 ms while idle restarts
                // pinging, and a check at 6000 ms removes it. Removal goes through the iterator so
                // the scan can continue.
                if (System.currentTimeMillis() - entry.getValue() > 5000) {
                    // p2p timeout
                    if (AppStorage.isDebugEnabled()) {
                        SubscriptionUtil.runOnMain(HandshakeToastRunnable.getInstance());
                    }
                    com.a.a.b_2.a("p2p timeout: %d", entry.getKey());
                    McGameAgent.getInstance().premove(entry.getKey());
                    iterator.remove();
                } else if (GameState.getInstance().isIdle()
                        && System.currentTimeMillis() - entry.getValue() > 3000) {
                    startPing(entry.getKey());
                }
            }
        }
    }

    /**
     * Only one user is pinged at a time. Any earlier ping loop is cancelled first, including one
     * for another user.
     */
    public void startPing(int userId) {
        SubscriptionUtil.cancelSubscription(pingSubscription);
        // ping right away, then keep pinging on a timer
        SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(),
                PingRunnable.create(userId));

        // Paired with PingAction, which stops this loop after the tick-3 burst.
        pingSubscription = rx.Observable.interval(2L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(PingAction.create(this, userId));
    }

    static void showHandshakeTimeoutToast() {
        com.github.johnpersano.supertoasts.SuperToast.create(AppContext.getApplication(), "P2P 握手超时，断开...", 3500).show();
    }

    static void showStartTransportToast() {
        com.github.johnpersano.supertoasts.SuperToast.create(AppContext.getApplication(), "开始 P2P 传输...", 3500).show();
    }

    // 退场
    static void disconnect(Integer userId) {
        McGameAgent.getInstance().premove(userId);
    }

    /**
     * Both loops are cancelled before the map is emptied. Every tracked peer is disconnected under
     * the lock, and the map is then cleared.
     */
    public void stop() {
        SubscriptionUtil.cancelSubscription(timeoutSubscription);
        SubscriptionUtil.cancelSubscription(pingSubscription);
        synchronized (this) {
            rx.Observable.from(pingTimes.keySet())
                    .subscribe(DisconnectAction.getInstance());
            pingTimes.clear();
        }
    }
}
