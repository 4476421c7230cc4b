/*
 * Tests the voice page's two switches against the voice engine and the room server. Turning voice
 * on must link the engine, after which the microphone box is enabled and checked by itself.
 * Clearing the box closes the mic in the engine and at the server. Turning voice off unlinks the
 * engine and leaves the box cleared and disabled. micStatus reads the server's view through the
 * host peer's request to the player list.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ycloud.live.YCMedia;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Voice in a room: the voice page's switch joins the room's voice channel (token from the
 * API, signal login, audio link), whereupon the microphone opens in the voice engine and the room
 * server learns of it; the microphone box closes it again; the switch off leaves the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayVoiceTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void voiceSwitchAndMicrophone() throws Exception {
        OverlayRoom room = OverlayRoom.join(20401, "Eve", 1);
        View panel = room.openPanel();
        room.selectMenu(0);
        StandIns.waitFor("the players", 5000, () -> OverlayRoom.texts(panel).contains("Eve"));
        room.selectMenu(6);
        CheckBox voice = panel.findViewById(R.id.open_all_cb);
        CheckBox mic = panel.findViewById(R.id.open_mic_cb);
        // The microphone box stays disabled until the audio link is up.
        assertFalse(mic.isEnabled());

        // Once linked, the microphone and the speaker open by themselves.
        voice.performClick();
        // Linking is asynchronous, so this polls up to 10 s for both the engine link and the
        // enabled box.
        StandIns.waitFor("the audio link", 10000, () -> YCMedia.getInstance().isLinked() && mic.isEnabled());
        assertTrue(mic.isChecked() && YCMedia.getInstance().isMicOpen());
        // At the server, micStatus 1 means open and 0 means closed.
        StandIns.waitFor("the open microphone at the server", 10000, () -> micStatus(room) == 1);

        mic.performClick();
        assertFalse(YCMedia.getInstance().isMicOpen());
        StandIns.waitFor("the closed microphone at the server", 10000, () -> micStatus(room) == 0);

        // Turning voice off again leaves the channel.
        voice.performClick();
        StandIns.waitFor("leaving the channel", 10000, () -> !YCMedia.getInstance().isLinked());
        // After leaving, the microphone box is neither checked nor enabled.
        assertFalse(mic.isChecked() || mic.isEnabled());
    }

    /** Bob's microphone as the room's player list has it. */
    private static int micStatus(OverlayRoom room) {
        // Asks the room server, as the host peer, for this game's player list and finds the lobby
        // user's row by id; returns -1 when the user is not listed.
        try {
            JsonObject ask = new JsonObject();
            ask.addProperty("gameId", room.room.getId());
            for (JsonElement p : room.host.request("lobby.lobbyHandler.playerList", ask).getAsJsonArray("players")) {
                if (p.getAsJsonObject().get("id").getAsLong() == UserSession.getInstance().getUserId()) {
                    return p.getAsJsonObject().get("micStatus").getAsInt();
                }
            }
            return -1;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
