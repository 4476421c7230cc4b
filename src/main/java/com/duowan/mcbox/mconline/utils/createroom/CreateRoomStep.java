/*
 * The chain step that asks the game-logic server for a new mini-game room. It fills
 * GameConfigParams from the constructor values, the logged-in user and the launcher version. It
 * records the creation locally and sends the request, showing a loading dialog that aborts the
 * chain when closed. On success it builds a GameInfo from the server's id and UDP address, sets it
 * as the current game and adds it to the recent-games cache, which LaunchGameStep later reads. On
 * failure it explains and cancels the chain.
 */
package com.duowan.mcbox.mconline.utils.createroom;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.state.GameState;
import com.duowan.zaltalix.util.StatsReporter;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;

/**
 * Creates the mini-game room on the game-logic server, as the create screen of worlds does for a
 * world: the room's mode is the mini-game's game type, it takes RoomConfig.maxPlayers players and
 * carries the game's name as its description. Once the server has the room, the world is the
 * game's world and the room the current game, and the chain goes on to start the game; a refusal
 * says why and stops the chain, as does closing the wait.
 */
public class CreateRoomStep extends ChainStep {
    /**
     * Kept for the dialogs, the preferences and the app version code.
     */
    private final BaseActivity activity;
    private final WorldItem world;
    private final String roomName;
    private final int gameType;
    private final String mapName;
    private final String password;
    private final String gameName;
    private final int scope;
    private final int scopeChanged;

    /**
     * @param scope        the players the room is open to (ScopeDialog)
     * @param scopeChanged 1 when the player chose the scope on this screen
     */
    public CreateRoomStep(BaseActivity activity, WorldItem world, String roomName, int gameType, String mapName,
                          String password, String gameName, int scope, int scopeChanged) {
        this.activity = activity;
        this.world = world;
        this.roomName = roomName;
        this.gameType = gameType;
        this.mapName = mapName;
        this.password = password;
        this.gameName = gameName;
        this.scope = scope;
        this.scopeChanged = scopeChanged;
    }

    @Override
    public void execute() {
        // Read without a null check, so a logged-in session must exist before this step runs.
        UserSimple user = UserSession.getInstance().getUserInfo();
        GameConfigParams params = new GameConfigParams();
        params.setName(roomName);
        params.setGameMode(gameType);
        params.setGameMap(mapName);
        params.setGameVer(LaunchHelper.getFullVersionString());
        params.setCreatorName(user.getNickName());
        params.setMapSize(world.getSize());
        params.setVersionCode(LaunchHelper.getShortVersionString());
        params.setCreatorIcon(user.getAvatarUrl());
        params.setMaxPlayers(RoomConfig.maxPlayers);
        params.setDescription(gameName);
        params.setPassword(password);
        // The same password is sent both as the room password and as the shared password.
        params.setSharePassword(password);
        params.setAvailable(0);
        // The app version code is sent only while UDP transfer is not stopped in the online
        // configuration.
        if (!OnlineConfig.getInstance().isUdpTransferStopped()) {
            params.setAppVersionCode(NetworkUtil.getAppVersionCode(activity));
        }
        // The creation is recorded, the world set and the stat sent before the server answers, so
        // all three remain even if the room is refused.
        AppPrefs.recordCreateRoom(activity);
        GameState.world = world;
        StatReporter.onEvent("create_tiny_game_room", "scope:" + scope + ",set:" + scopeChanged);

        // The callback either advances the chain or cancels it; both paths close the loading
        // dialog first.
        Subscription request = ConnectManager.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                StatsReporter.reportHostCreateGame("1_ok");
                LoadingDialog.dismissDelayed();
                // Combines the server's id and UDP address with the values sent, because the
                // server returns only those three.
                GameInfo info = new GameInfo();
                info.setId(gameId);
                info.setName(roomName);
                info.setGameMap(mapName);
                info.setGameMode(gameType);
                info.setGameVer(params.getGameVer());
                info.setCreatorName(params.getCreatorName());
                info.setPassword(password);
                info.setUdpIp(udpIp);
                info.setUdpPort(udpPort);
                // Becomes the current game; LaunchGameStep reads its id from here.
                GameState.setInfo(info);
                RecentCreateGameCache.getInstance().add(info);
                next();
            }

            @Override
            public void onError(String code) {
                StatsReporter.reportHostCreateGame("2_error:" + code);
                LoadingDialog.dismissDelayed();
                // Code "code_2001" gets a dialog naming this game version; every other code gets a
                // generic toast.
                if (StringUtils.equals("code_2001", code)) {
                    new MessageDialog(activity).setMode(1)
                            .setTitle(activity.getString(R.string.tip))
                            .setMsg(activity.getString(R.string.not_create_game_ver_text, LaunchHelper.getFullVersionString()))
                            .setOkText(activity.getString(R.string.i_know_text))
                            .show();
                } else {
                    ToastUtils.show(R.string.create_room_failure_hint);
                }
                // Runs after the message is shown, so the chain stops in both failure cases.
                cancel();
            }
        });
        // Registers the request with the step.
        subscribe(request);
        // Closing the loading dialog aborts the chain; this is the way out if the server does not
        // answer.
        LoadingDialog.show(activity, R.string.create_game_tip, dialog -> abort());
    }
}
