package com.duowan.mconline.core;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mconline.core.callback.ConnectManager;
import com.duowan.mconline.core.game.CurrentGame;
import com.duowan.mconline.core.p2p.P2pManager;
import com.duowan.mconline.core.probe.EventBusHelper;
import com.duowan.mconline.core.probe.FriendService;
import com.duowan.mconline.core.probe.LanDetector;
import com.duowan.mconline.core.probe.LaunchHelper;
import com.duowan.mconline.core.probe.ProcessMonitor;
import com.duowan.mconline.core.probe.StatReporter;
import com.duowan.mconline.util.StatsReporter;
import com.duowan.mconline.util.dispatch.CallbackHandler;

import org.a.a.b.g;

/**
 * Host side of a game session, kept as one process-wide instance; the host reports player counts
 * and re-creates its server game after a login comes back.
 */
public class HostGameController extends GameSession {

    private static HostGameController instance = new HostGameController();
    private int playerCount = 1;

    private HostGameController() {
        // The handler is registered once, in the constructor, so it stays active across every
        // start and end of the single instance.
        eventDispatcher.register(new CallbackHandler("onPlayerListChanged", 1) {
            @Override
            public void handle(String... args) {
                // Only args[0] is read; the count is kept so a re-created game can report the last
                // known number again.
                playerCount = parseInt(args[0]);
                com.a.a.b_2.a("====> onPlayerListChanged: %d", playerCount);
                NetLogicApi.reportPlayerNum(CurrentGame.getInfo().getId(), playerCount);
            }
        });
    }

    public static HostGameController getInstance() {
        return instance;
    }


    @Override
    public void start() {
        super.start();
        // The host marks the shared state as stopping, which keeps the room-side reconnect watch
        // from firing while this device hosts.
        GameState.getInstance().setStopping(true);
        EventBusHelper.register(this);
        P2pManager.getInstance().startTimeoutWatch();
        // The game is hosted only after the stop of any earlier session has run; StartGameTask
        // then calls startGame.
        stopThen(StartGameTask.create(this));
    }

    /**
     * Runs as the follow-up of stopThen in start, not directly.
     */
    final void startGame() {
        StatsReporter.reportHostCreateGame("3_start_mc");
        // A null config is counted as its own event; a config with no password counts as neither
        // encrypted nor null.
        if (CurrentGame.config != null && !g.a(CurrentGame.config.getPassword())) {
            StatReporter.onEvent("create_encrypt_game");
        } else if (CurrentGame.config == null) {
            StatReporter.onEvent("e_game_config_null");
        }
        McGameAgent.getInstance().hostWorld(CurrentGame.world, CurrentGame.getInfo().getUdpIp(),
                CurrentGame.getInfo().getUdpPort(), CurrentGame.retryCount);
        // The handshake starts only when the UDP endpoint is reachable; otherwise the game is
        // still hosted without it.
        if (CurrentGame.isUdpReachable()) {
            startHandshake();
        }
        // Registration is repeated here because start may run on its own path before this task.
        EventBusHelper.register(this);
        LanDetector.getInstance().start();
        startFloatCheck();
    }

    @Override
    public void end() {
        super.end();
        EventBusHelper.unregister(this);
        // The local game shuts down before the server is told the game has ended, so no new player
        // is admitted in between.
        McGameAgent.getInstance().shutdown();
        cancelHandshake();
        LanDetector.getInstance().stop();
        NetLogicApi.notifyQuitGame(CurrentGame.getInfo().getId());
        ProcessMonitor.stop();
    }

    /**
     * The player is removed locally first, then the exit is reported to the server under the
     * current game id.
     */
    public void kickPlayer(int playerId) {
        McGameAgent.getInstance().kickPlayer(playerId);
        NetLogicApi.reportPlayerExit(CurrentGame.getInfo().getId(), playerId);
        StatReporter.onEvent("kick_out_player");
    }


    @Override
    public void enterGame() {
        // Guarded on connected, so repeated LAN enter events start the session only once.
        if (!GameState.getInstance().isConnected()) {
            super.enterGame();
            StatsReporter.reportHostCreateGame("4_in_game");
            reportSelfInfo();
            LaunchHelper.setAutoLoadLevel(false);
        }
    }

    @Override
    public void leaveGame() {
        // Leaving ends the whole hosted game, because without a host there is no game left for
        // others.
        if (GameState.getInstance().isConnected()) {
            super.leaveGame();
            end();
        }
    }


    /**
     * A login that returns while connected re-creates the server game with the same config; when
     * not connected the host is only marked offline.
     */
    public void onEventMainThread(ConnectManager.LoginStateEvent event) {
        if (GameState.getInstance().isConnected()) {
            if (event.visible && CurrentGame.config != null) {
                ConnectManager.recreateGame(CurrentGame.config, new NetLogicApi.CreateGameCallback() {
                    @Override
                    public void onGameCreated(int gameId, String extIp, int extPort) {
                        StatReporter.onEvent("d_host_disconnect_then_comeback");
                        // An empty external IP keeps the previous UDP host address instead of
                        // clearing it.
                        if (!g.a(extIp)) {
                            McGameAgent.getInstance().setUdpHostPort(extIp, extPort);
                        }
                        CurrentGame.setGameId(gameId);
                        reportSelfInfo();
                        // The count kept from onPlayerListChanged is sent again, since the new
                        // game id has no count yet.
                        NetLogicApi.reportPlayerNum(CurrentGame.getInfo().getId(), playerCount);
                        FriendService.getInstance().setHostOnline(true);
                    }

                    @Override
                    public void onError(String error) {
                        StatReporter.reportHostRecreateFailure();
                    }
                });
            }
        } else {
            FriendService.getInstance().setHostOnline(false);
        }
    }

    public void onEventMainThread(ProcessMonitor.ProcessState event) {
        GameState.getInstance().setRunning(event.running);
        // When the game process stops, the session is left as if the player had quit.
        if (!event.running) {
            leaveGame();
        }
    }

    public void onEventMainThread(LanDetector.LanStateEvent event) {
        FriendService.getInstance().setInGame(event.entered);
        if (event.entered) {
            enterGame();
            ProcessMonitor.start();
        } else {
            leaveGame();
        }
        // A LAN exit within 7000 ms of the start time counts as a failed creation; for example,
        // 6500 ms is logged as a failure and as 6 seconds alive.
        if (!event.entered) {
            long duration = System.currentTimeMillis() - GameState.getInstance().getStartTime();
            if (duration < 7000) {
                StatReporter.onEvent("create_game_failure");
            }
            StatReporter.reportAliveDuration(duration / 1000);
        }
    }
}
