/*
 * Drives a session in which this device hosts its own world. start marks the host role in this
 * package's GameState, subscribes to the event bus and defers startGame through stopThen.
 * startGame opens the world on the UDP address and port held in the shared game info and starts
 * LAN detection. After that, LAN, process and login events move the session: entering the LAN game
 * calls enterGame and starts the process monitor, while leaving it or the process dying calls
 * leaveGame, which ends the whole session.
 */
package com.duowan.mconline.core;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.GameSession;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.mconline.core.p2p.P2pManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.FriendService;
import com.duowan.zaltalix.core.probe.LanDetector;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.ProcessMonitor;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.dispatch.Handler2;

import org.apache.commons.lang3.StringUtils;

public class HostGameController extends GameSession {

    private static HostGameController instance = new HostGameController();
    /**
     * Starts at 1 and is replaced on each onPlayerListChanged event, so a re-created game reports
     * the latest count, or 1 if no event has come yet.
     */
    private int playerCount = 1;

    private HostGameController() {
        eventDispatcher.register(new Handler2("onPlayerListChanged", 1) {
            @Override
            public void handle(String... args) {
                // The count is stored before it is reported, so a later re-create sends the same
                // number.
                playerCount = parseInt(args[0]);
                com.a.a.b_2.a("====> onPlayerListChanged: %d", playerCount);
                NetLogicApi.reportPlayerNum(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), playerCount);
            }
        });
    }

    public static HostGameController getInstance() {
        return instance;
    }


    @Override
    public void start() {
        super.start();
        // Marks the host role, and RoomGameController.onHostIdChanged ignores destroyed-game
        // notices while this is true.
        GameState.getInstance().setStopping(true);
        EventBusHelper.register(this);
        P2pManager.getInstance().startTimeoutWatch();
        stopThen(StartGameTask.create(this));
    }

    final void startGame() {
        StatsReporter.reportHostCreateGame("3_start_mc");
        // Only a non-null config with a non-empty password logs the encrypted-game event, and a
        // null config logs its own event. A config without a password logs nothing.
        if (com.duowan.zaltalix.core.state.GameState.config != null && !StringUtils.isEmpty(com.duowan.zaltalix.core.state.GameState.config.getPassword())) {
            StatReporter.onEvent("create_encrypt_game");
        } else if (com.duowan.zaltalix.core.state.GameState.config == null) {
            StatReporter.onEvent("e_game_config_null");
        }
        McGameAgent.getInstance().hostWorld(com.duowan.zaltalix.core.state.GameState.world, com.duowan.zaltalix.core.state.GameState.getInfo().getUdpIp(),
                com.duowan.zaltalix.core.state.GameState.getInfo().getUdpPort(), com.duowan.zaltalix.core.state.GameState.retryCount);
        if (com.duowan.zaltalix.core.state.GameState.isUdpReachable()) {
            startHandshake();
        }
        EventBusHelper.register(this);
        LanDetector.getInstance().start2();
        startFloatCheck();
    }

    @Override
    public void end() {
        // leaveGame calls this after the LAN game is left or the process dies, so each of those
        // exits reaches the server quit notice.
        super.end();
        EventBusHelper.unregister(this);
        McGameAgent.getInstance().shutdown();
        cancelHandshake();
        LanDetector.getInstance().stop();
        NetLogicApi.notifyQuitGame(com.duowan.zaltalix.core.state.GameState.getInfo().getId());
        ProcessMonitor.stop();
    }

    public void kickPlayer(int playerId) {
        // The player is removed locally first, then the exit is reported to the server under the
        // current game id.
        McGameAgent.getInstance().kickPlayer(playerId);
        NetLogicApi.reportPlayerExit(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), playerId);
        StatReporter.onEvent("kick_out_player");
    }


    @Override
    public void enterGame() {
        if (!GameState.getInstance().isConnected()) {
            super.enterGame();
            StatsReporter.reportHostCreateGame("4_in_game");
            reportSelfInfo();
            LaunchHelper.setAutoLoadLevel(false);
        }
    }

    @Override
    public void leaveGame() {
        // Unlike the room controller, leaving as host also calls end, which tears down the agent
        // and LAN detector and tells the server the game quit.
        if (GameState.getInstance().isConnected()) {
            super.leaveGame();
            end();
        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ConnectManager.LoginStateEvent event) {
        // While connected and visible with a config, the game is created again on the server, and
        // while not connected the float is hidden. When connected but not visible, nothing
        // happens.
        if (GameState.getInstance().isConnected()) {
            if (event.visible && com.duowan.zaltalix.core.state.GameState.config != null) {
                ConnectManager.createGame(com.duowan.zaltalix.core.state.GameState.config, new NetLogicApi.CreateGameCallback() {
                    @Override
                    public void onGameCreated(int gameId, String extIp, int extPort) {
                        StatReporter.onEvent("d_host_disconnect_then_comeback");
                        // An empty external IP keeps the agent's current UDP host address. The new
                        // game id is stored before reporting, so the reports carry it.
                        if (!StringUtils.isEmpty(extIp)) {
                            McGameAgent.getInstance().setUdpHostPort(extIp, extPort);
                        }
                        com.duowan.zaltalix.core.state.GameState.setGameId(gameId);
                        reportSelfInfo();
                        NetLogicApi.reportPlayerNum(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), playerCount);
                        FriendService.getInstance().setFloatVisible(true);
                    }

                    @Override
                    public void onError(String error) {
                        StatReporter.reportHostRecreateFailure();
                    }
                });
            }
        } else {
            FriendService.getInstance().setFloatVisible(false);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ProcessMonitor.ProcessState event) {
        GameState.getInstance().setRunning(event.running);
        // leaveGame acts only while connected, so a process exit before entering the game just
        // records running as false.
        if (!event.running) {
            leaveGame();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(LanDetector.LanStateEvent event) {
        FriendService.getInstance().setLoading(!event.entered);
        if (event.entered) {
            enterGame();
            ProcessMonitor.start();
        } else {
            leaveGame();
        }
        if (!event.entered) {
            // This is the time since start in ms: under 7000 counts as a failed create, and the
            // alive report uses whole seconds, so 6500 ms logs a failure and reports 6.
            long duration = System.currentTimeMillis() - GameState.getInstance().getStartTime();
            if (duration < 7000) {
                StatReporter.onEvent("create_game_failure");
            }
            StatReporter.reportAliveDuration(duration / 1000);
        }
    }
}
