/*
 * Drives the TNT create screen under Robolectric and checks what a second player sees on the
 * game-logic server. servers starts the servers once and puts a map both on the map server and in
 * the device's map file. setUp sets a connected Wi-Fi network with the game installed and opens an
 * OtherPlayer; tearDown ends the hosted game and closes that player. open waits until the form
 * shows a map, and createAndHost or hosted then wait for the overlay and ask the other player for
 * the room list. The other test classes reuse these static helpers.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mcbox.mconline.ui.tinygame.CreateTntActivity;
import com.duowan.mconline.core.HostGameController;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.GameCore;
import standin.MiniGameRoutes;

/**
 * Creating a room of a mini-game. The create screens share one path (checks, the room on the
 * game-logic server with the game's type and settings, the game hosted up to its overlay); each
 * game adds its own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameCreateTest {
    /**
     * The type handed to the create screen and to the map calls; the TNT room itself is listed
     * under game mode 22.
     */
    static final int TNT = 10;
    private OtherPlayer other;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        addMap(TNT, 7101, "Quarry");
    }

    /** A map of the game on the map stand-in, downloaded to the device as the map screen does. */
    static void addMap(int type, int id, String name, String... markers) throws IOException {
        byte[] zip = MiniGameRoutes.worldZip(name.toLowerCase(), name, id, markers);
        StandIns.game.miniGames.addMap(type, id, name, "", 0, zip);
        // The same zip is written where FileUtils looks for the map, so the form finds it already
        // downloaded without the map screen.
        org.apache.commons.io.FileUtils.writeByteArrayToFile(FileUtils.getMapFile(type, id), zip);
    }

    @Before
    public void setUp() throws IOException {
        onWifiWithTheGame();
        other = new OtherPlayer(30101);
    }

    static void onWifiWithTheGame() {
        RoomJoinTest.installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so the create path sees a network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws IOException {
        // The host leaves: the room ends with its game.
        HostGameController.getInstance().end();
        other.close();
    }

    static <T extends Activity> T open(Class<T> screen, int type) {
        // The type extra chooses the game the form creates; setup takes the activity through its
        // start-up calls.
        T form = Robolectric.buildActivity(screen, new Intent().putExtra("type", type)).setup().get();
        // The map name fills in asynchronously, so callers must not read the form before it is
        // non-empty.
        StandIns.waitFor("the maps", 10000, () -> !text(form, R.id.map_name_text).isEmpty());
        return form;
    }

    /**
     * Creates the room and waits for the game to be hosted; answers the room as others see it in
     * the list of the game's room mode.
     */
    static JsonObject createAndHost(Activity form, OtherPlayer other, int gameMode) throws IOException {
        form.findViewById(R.id.create_room_btn).performClick();
        return hosted(form, other, gameMode);
    }

    /** The second half of createAndHost, for a creation that was asked something on the way. */
    static JsonObject hosted(Activity form, OtherPlayer other, int gameMode) throws IOException {
        Intent overlay = RoomJoinTest.awaitOverlay();
        // Together, the overlay started as server, the game core in host mode and the form
        // finishing show that the room was hosted.
        assertTrue(overlay.getBooleanExtra("is_server", false));
        assertEquals("host", GameCore.snapshot().get("mode"));
        assertTrue(form.isFinishing());
        // Only the first listed room is answered, so each test must leave at most one room of that
        // mode; tearDown ending the game keeps rooms from piling up.
        JsonObject rooms = other.request("lobby.lobbyHandler.gameList", "{\"gameMode\":" + gameMode + "}");
        return rooms.getAsJsonArray("games").get(0).getAsJsonObject();
    }

    @Test
    public void aTntRoomIsCreatedWithItsSettingsAndHosted() throws IOException {
        Players.logInApp(64001, "Kim");
        CreateTntActivity form = open(CreateTntActivity.class, TNT);
        assertEquals("Quarry", text(form, R.id.map_name_text));
        ((EditText) form.findViewById(R.id.game_name_edit)).setText("Kim's quarry");
        form.findViewById(R.id.content_player_limit_rect).performClick();
        ListView limits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        // Item 3 of the player-limit list gives a limit of 8, as the next line checks.
        Payments.clickItem(limits, 3);
        assertEquals(form.getString(R.string.room_player_current_num, 8), text(form, R.id.max_player_text));
        form.findViewById(R.id.winner_condition_rect).performClick();
        // Item 2 of the winner-condition list sets the time that RoomConfig.gameTime later holds
        // as 18.
        Payments.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list), 2);
        assertEquals("18分钟", text(form, R.id.winner_setting_time_tv));

        JsonObject room = createAndHost(form, other, 22);
        // The lobby's own room list, which knows the world modes alone, does not show it.
        for (JsonElement listed : other.request("lobby.lobbyHandler.gameList", "{\"gameMode\":0}").getAsJsonArray("games")) {
            assertFalse(listed.getAsJsonObject().get("gameMode").getAsInt() == 22);
        }
        assertEquals("Kim's quarry", room.get("name").getAsString());
        // The map the form showed at its start, never picked again, is the room's map.
        assertEquals("Quarry", room.get("gameMap").getAsString());
        assertEquals(22, room.get("gameMode").getAsInt());
        // The choices reach both the server's room and RoomConfig: 8 players, creator 64001, time
        // 18 and map 7101 from addMap.
        assertEquals(8, room.get("maxPlayers").getAsInt());
        assertEquals(64001, room.get("creatorId").getAsLong());
        assertEquals(18, RoomConfig.gameTime);
        assertEquals(7101, RoomConfig.mapId);
    }

    @Test
    public void withoutTheGameTheChainStopsBeforeTheRoomIsMade() throws IOException {
        Players.logInApp(64002, "Lee");
        RoomJoinTest.installGame(false);
        CreateTntActivity form = open(CreateTntActivity.class, TNT);
        // With the game not installed, the click ends at the install tip, and the empty list for
        // mode 22 proves no room was made.
        form.findViewById(R.id.create_room_btn).performClick();
        StandIns.waitFor("the install tip", 10000,
                () -> ShadowDialog.getLatestDialog() != null
                        && RoomJoinTest.dialogText().contains(form.getString(R.string.install_game_tip)));
        assertEquals(0, other.request("lobby.lobbyHandler.gameList", "{\"gameMode\":22}").getAsJsonArray("games").size());
    }

    @Test
    public void aRoomWithoutANameOrWithAShortPasswordIsNotCreated() throws InterruptedException {
        Players.logInApp(64003, "Max");
        CreateTntActivity form = open(CreateTntActivity.class, TNT);
        ((EditText) form.findViewById(R.id.game_name_edit)).setText("  ");
        form.findViewById(R.id.create_room_btn).performClick();
        assertEquals(form.getString(R.string.room_name_empty_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.game_name_edit)).setText("Room");
        form.findViewById(R.id.paswd_check_box).performClick();
        ((EditText) form.findViewById(R.id.password_edit)).setText("12");
        // The button takes one tap a second.
        Thread.sleep(1100);
        form.findViewById(R.id.create_room_btn).performClick();
        assertEquals(form.getString(R.string.paswd_input_error_tip), ShadowToast.getTextOfLatestToast());
    }
}
