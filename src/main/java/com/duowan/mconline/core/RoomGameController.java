/*
 * Drives a session in which this device joins another player's game. start marks the room role and
 * defers createRoom through stopThen; createRoom starts the external server under a room name and
 * begins the float check and, when UDP is reachable, the handshake. A destroyed-game notice for
 * the current game starts a two-second poll on the connection, process exit leaves and ends the
 * session, and login events re-report this player and ping the creator.
 */
package com.duowan.mconline.core;

import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.GameSession;
import com.duowan.mconline.core.p2p.P2pManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.FriendService;
import com.duowan.zaltalix.core.probe.ProcessMonitor;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.core.McGameAgent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class RoomGameController extends GameSession {

    private static RoomGameController instance = new RoomGameController();
    /**
     * Holds the single active poll started by onHostIdChanged, which is cancelled before any
     * replacement and by sendHandShakeOnTick once the poll is done.
     */
    private Subscription reconnectSubscription;
    /**
     * Lets the first-entry report go out once per session: enterGame clears it and end sets it
     * back.
     */
    private boolean reportPending = true;

    private RoomGameController() {
        registerListener();
    }

    private void reportPlayTime() {
        // Integer division gives whole seconds since the shared start time, so 90500 ms is
        // reported as 90.
        StatReporter.reportPlayerJoinDuration((System.currentTimeMillis() - GameState.getInstance().getStartTime()) / 1000);
    }

    public static RoomGameController getInstance() {
        return instance;
    }

    private void registerListener() {
        ConnectManager.addGameDestroyedListener(RoomCallback.create(this));
    }

    final void onHostIdChanged(int hostId) {
        // Acts only while the game process runs, the destroyed id is this game's id and the
        // session is a room rather than a host.
        if (GameState.getInstance().isRunning() && hostId == com.duowan.zaltalix.core.state.GameState.getInfo().getId() && !GameState.getInstance().isStopping()) {
            SubscriptionUtil.cancelSubscription(reconnectSubscription);
            // interval emits 0, 1, 2 and so on every two seconds, the first after two seconds.
            // Ticks the subscriber cannot keep up with are dropped, and the work runs on the io
            // scheduler.
            reconnectSubscription = Observable.interval(2L, TimeUnit.SECONDS).onBackpressureDrop().subscribeOn(Schedulers.io()).subscribe(ReconnectAction.create(this));
        }

    }

    final void sendHandShakeOnTick(Long aLong) {
        // stop watching after more than five ticks
        if (aLong > 5) {
            // Tick 6 arrives about 14 s after the notice: if still connected, self info is sent
            // again, and the poll stops either way.
            if (GameState.getInstance().isConnected()) {
                reportSelfInfo();
            }
            SubscriptionUtil.cancelSubscription(reconnectSubscription);
        } else if (!GameState.getInstance().isConnected()) {
            FriendService.getInstance().finish();
            SubscriptionUtil.cancelSubscription(reconnectSubscription);
            StatsReporter.reportPlayerJoinGame("3-4_host_leave");
        }
    }

    final void createRoom() {
        // The label gains a _udp suffix when UDP is reachable, giving 3_start_mc_udp instead of
        // 3_start_mc.
        StatsReporter.reportPlayerJoinGame(String.format("3_start_mc%s", com.duowan.zaltalix.core.state.GameState.isUdpReachable() ? "_udp" : ""));
        int hostId = com.duowan.zaltalix.core.state.GameState.getInfo().getCreatorId();
        String nameForGame = com.duowan.zaltalix.core.state.GameState.getInfo().getName();
        String roomName = AppContext.getApplication().getString(Resource.StringRes.mc_default_room_header) + (nameForGame == null ? "" : nameForGame);
        McGameAgent.getInstance().startExternalServer(roomName, hostId, com.duowan.zaltalix.core.state.GameState.getInfo().getUdpIp(), com.duowan.zaltalix.core.state.GameState.getInfo().getUdpPort());
        startFloatCheck();
        if (com.duowan.zaltalix.core.state.GameState.isUdpReachable()) {
            startHandshake();
        }
    }

    @Override
    public void start() {
        super.start();
        GameState.getInstance().setStopping(false);
        EventBusHelper.register(this);
        P2pManager.getInstance().startTimeoutWatch();
        stopThen(StartRoomTask.create(this));
    }

    @Override
    public void end() {
        com.a.a.b_2.a("====> McGamePlayer stop");
        super.end();
        EventBusHelper.unregister(this);
        McGameAgent.getInstance().shutdown();
        ProcessMonitor.stop();
        reportPending = true;
    }

    @Override
    public void enterGame() {
        if (!GameState.getInstance().isConnected()) {
            super.enterGame();
            reportSelfInfo();
            if (reportPending) {
                reportPending = false;
                StatsReporter.reportPlayerJoinGame("4_in_game");
            }
            StatsReporter.reportPlayerJoinGame("4_in_game_all");
        }
    }

    @Override
    public void leaveGame() {
        if (GameState.getInstance().isConnected()) {
            com.a.a.b_2.a("====> McGamePlayer onGameLeave");
            // Play time is reported before stopCurrent and the base leave, and only while
            // connected.
            reportPlayTime();
            stopCurrent();
            super.leaveGame();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ConnectManager.LoginStateEvent controllerEvent) {
        if (GameState.getInstance().isConnected() && controllerEvent.visible) {
            com.a.a.b_2.a("====> player come back");
            reportSelfInfo();
            StatReporter.onEvent("d_player_disconnect_then_comeback");
        }

        // The creator is pinged on every visible login event, whether connected or not.
        if (controllerEvent.visible) {
            P2pManager.getInstance().pingCreator();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ProcessMonitor.ProcessState event) {
        GameState.getInstance().setRunning(event.running);
        if (!event.running) {
            leaveGame();
            // The room's leaveGame does not call end, so a process exit ends the session here
            // whether or not the player was connected.
            end();
        }
    }
}
