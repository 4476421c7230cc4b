/*
 * Builds a hosted mini-game room in the order the app uses: reset leftover game state, log in to
 * the lobby, install the game, write a world, create the room on the server, start the game from
 * the share screen, catch the intent that opens the overlay, bind the float service and build the
 * overlay activity. After that the guests log in, enter the room and join the game, and host
 * returns only when PlayerManager lists every player. Tests then use frame, fromGuest and
 * lastMessage, and close takes the game, the overlay and the guests down in that order.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mcbox.mconline.ui.ShareActivity;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.redblue.GameInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation.WarVGameInfoLayer;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.state.GameState;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GameCore;

/**
 * A mini-game room that the lobby's user hosts, as the lobby creates one: the room (its game mode
 * the mini-game's) is created on the stand-in server from a world of the game, the share screen
 * starts the game, and the overlay comes up over it with the game's frame; then a second player
 * (OverlayPeer) joins the room and enters the world.
 */
final class MiniGameRoom {
    /** The name the host plays under. */
    static final String HOST_NAME = OverlayRoom.PLAYER_NAME;

    /**
     * The gameId that the server's onGameCreated callback reported.
     */
    final int roomId;
    /** The guests, in the order they came in; the first one's uid is firstGuestUid, and so on. */
    final List<OverlayPeer> guests = new ArrayList<>();
    final List<String> guestNames;
    final ZaltaLixFloatActivity overlay;
    /**
     * Kept so that close can take the overlay activity through pause, stop and destroy.
     */
    private final org.robolectric.android.controller.ActivityController<ZaltaLixFloatActivity> controller;

    private MiniGameRoom(int roomId, List<String> guestNames,
                         org.robolectric.android.controller.ActivityController<ZaltaLixFloatActivity> controller) {
        this.roomId = roomId;
        this.guestNames = guestNames;
        this.controller = controller;
        this.overlay = controller.get();
    }

    /**
     * Hosts a room of the mini-game on a world whose folder holds the map's files, and lets the
     * guests in (uids firstGuestUid, firstGuestUid + 1...).
     */
    static MiniGameRoom host(int gameMode, Map<String, String> mapFiles, long firstGuestUid, String... guestNames)
            throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A game an earlier test left running is over.
        com.duowan.zaltalix.core.McGameAgent.getInstance().recycle();
        com.duowan.mconline.core.GameState.getInstance().setConnected(false);
        OverlayRoom.gameProcess(false);
        OverlayRoom.awaitLobbyLogin();
        OverlayRoom.installGame(app, HOST_NAME);
        // The folder name carries the game mode, for example "minigame_20" for mode 20.
        WorldItem world = makeWorld("minigame_" + gameMode, mapFiles);

        GameConfigParams params = new GameConfigParams();
        params.setName("Mini-game " + gameMode);
        params.setGameMode(gameMode);
        params.setGameVer(LaunchHelper.getFullVersionString());
        params.setVersionCode(LaunchHelper.getShortVersionString());
        // This maximum is the "/5" in the frame's player count.
        params.setMaxPlayers(5);
        // One-element array because the anonymous callback can only write through an effectively
        // final local; it stays 0 until the room exists, which the waitFor below polls for.
        int[] created = new int[1];
        ConnectManager.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                GameInfo info = new GameInfo();
                info.setId(gameId);
                info.setUdpIp(udpIp);
                info.setUdpPort(udpPort);
                GameState.setInfo(info);
                created[0] = gameId;
            }

            @Override
            public void onError(String code) {
                // An error from the server fails the run with the code it gave.
                throw new AssertionError("room not created: " + code);
            }
        });
        StandIns.waitFor("the room", 10000, () -> created[0] > 0);
        // Set only after the room exists, before the share screen reads the game state.
        GameState.world = world;

        // The share screen gets the world and the config under the extras "mapItem" and
        // "gameConfig".
        Intent share = new Intent(app, ShareActivity.class).putExtra("mapItem", world).putExtra("gameConfig", params);
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shareScreen.findViewById(com.duowan.mcbox.mconline.R.id.start_game_button).performClick();
        Intent[] next = new Intent[1];
        // Every started activity is taken off the queue while polling; only one whose action is
        // the overlay's is kept, and the others are dropped.
        StandIns.waitFor("the overlay's start", 20000, () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && OverlayRoom.OVERLAY_ACTION.equals(i.getAction())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // Marked as in the game only after the overlay's start intent has been seen.
        OverlayRoom.gameProcess(true);

        // The service is created here and its binder is registered for this intent, so the
        // overlay's bindService call reaches it.
        Intent bind = new Intent(app, McOnlineFloatService.class);
        McOnlineFloatService service = Robolectric.buildService(McOnlineFloatService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // A copy of the captured intent, aimed at the overlay activity class; setup takes the
        // activity through create, start and resume.
        org.robolectric.android.controller.ActivityController<ZaltaLixFloatActivity> overlay = Robolectric.buildActivity(
                ZaltaLixFloatActivity.class, new Intent(next[0]).setClass(app, ZaltaLixFloatActivity.class)).setup();
        MiniGameRoom room = new MiniGameRoom(created[0], Arrays.asList(guestNames), overlay);
        StandIns.waitFor("the game's frame", 10000, () -> room.frame() != null);
        // Guest i gets uid firstGuestUid + i, enters the room through the lobby route, and is
        // added to the game under his name with the uid narrowed to int.
        for (int i = 0; i < guestNames.length; i++) {
            OverlayPeer guest = OverlayPeer.login(firstGuestUid + i, guestNames[i]);
            JsonObject enter = new JsonObject();
            enter.addProperty("gameId", created[0]);
            enter.addProperty("playerName", guestNames[i]);
            guest.request("lobby.lobbyHandler.enterGame", enter);
            GameCore.playerJoins(guestNames[i], (int) guest.uid);
            room.guests.add(guest);
        }
        // In the app the game's player count reaches the overlay's own dispatcher; here the main
        // process's game session shares the one dispatcher with the overlay, and may have taken the
        // count's handler: the overlay asks for the players as its player page does.
        if (!StandIns.await(3000, () -> PlayerManager.getInstance().getPlayers().size() == guestNames.length + 1)) {
            PlayerManager.getInstance().refresh();
        }
        // Guests plus the host: two guests give 3. The host's own name must also be known before
        // the room is returned.
        StandIns.waitFor("the players in the room", 10000,
                () -> PlayerManager.getInstance().getPlayers().size() == guestNames.length + 1
                        && HOST_NAME.equals(PlayerManager.getInstance().getSelfName()));
        return room;
    }

    /** The frame of the room's mini-game: the overlay's window that shows it. */
    View frame() {
        // The first window that is one of the three frame types; null until the game's frame is
        // up.
        for (View v : new OverlayRoomWindows(overlay).all()) {
            if (v instanceof BaseGameFrame || v instanceof GameInfoLayer || v instanceof WarVGameInfoLayer) {
                return v;
            }
        }
        return null;
    }

    /** A guest's client id in the room (the stand-in gives "p" + uid). */
    static String clientId(OverlayPeer peer) {
        return "p" + peer.uid;
    }

    /** Sends a room message from a guest to the host, as the guest's overlay does (MessageBus.post). */
    void fromGuest(int guest, String type, JsonObject body) {
        // The target is always the app user, that is, the host.
        guests.get(guest).sendMessage(com.duowan.zaltalix.core.cache.UserSession.getInstance().getUserId(), type, body);
    }

    /** The last room message of that type the guest got, or null. */
    static JsonObject lastMessage(OverlayPeer peer, String type) {
        // Scans every message and keeps the last match, returning its body object instead of the
        // whole message.
        JsonObject last = null;
        for (JsonObject m : peer.messages) {
            if (type.equals(m.get("type").getAsString())) {
                last = m.getAsJsonObject("body");
            }
        }
        return last;
    }

    /** The host leaves the world and his session ends; the overlay goes (its frame ends its game), the guests go. */
    void close() {
        // The game agent stops first; await with a condition that is never true just waits out the
        // 500 ms before the host controller ends.
        com.duowan.zaltalix.core.McGameAgent.getInstance().stop();
        StandIns.await(500, () -> false);
        com.duowan.mconline.core.HostGameController.getInstance().end();
        controller.pause().stop().destroy();
        for (OverlayPeer guest : guests) {
            guest.close();
        }
    }

    /** A world of the game with the map's own files beside level.dat. */
    private static WorldItem makeWorld(String folder, Map<String, String> files) throws IOException {
        // The folder is created if needed and existing files are overwritten. level.dat gets
        // placeholder text, levelname.txt the folder name, and each map entry a file of that name,
        // for example "lordsfight" holding the fight settings.
        File dir = new File(LaunchHelper.getWorldDir(), folder);
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "level.dat"))) {
            w.write("level");
        }
        try (FileWriter w = new FileWriter(new File(dir, "levelname.txt"))) {
            w.write(folder);
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            try (FileWriter w = new FileWriter(new File(dir, f.getKey()))) {
                w.write(f.getValue());
            }
        }
        return new WorldItem(dir, folder, 0);
    }
}
