package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import standin.GameCore;

/**
 * The overlay's start: a room joined from the lobby starts ZaltaLixFloatActivity, which binds
 * the float service, lets the game enter the world and puts the float logo up; the logo opens the
 * panel, whose players page lists the world's players; when the game leaves the world the logo
 * goes, and once the overlay is closed the game's events no longer reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayStartTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void joinedRoomStartsOverlayAndPanel() throws Exception {
        OverlayRoom room = OverlayRoom.join(20101, "Alice", 1);
        assertFalse(room.lobbyIntent.getBooleanExtra("is_server", true));
        Map<String, String> core = GameCore.snapshot();
        assertEquals("player", core.get("mode"));
        assertEquals("20101", core.get("joinId"));
        assertEquals("true", core.get("inWorld"));

        GameCore.playerJoins("Alice", 20101);
        View panel = room.openPanel();
        assertNull(room.logo());
        room.selectMenu(0);
        StandIns.waitFor("the room's players", 5000, () -> OverlayRoom.texts(panel).contains("Alice"));
        List<String> texts = OverlayRoom.texts(panel);
        assertTrue(texts.toString(), texts.contains(panel.getContext().getString(R.string.number_txt) + "（2/5）")
                && texts.contains(OverlayRoom.PLAYER_NAME));

        // A touch beside the panel closes it and brings the logo back; leaving the world takes
        // the logo away.
        panel.findViewById(R.id.mian_layer).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        StandIns.waitFor("the logo", 5000, () -> room.panel() == null && room.logo() != null);
        com.duowan.zaltalix.core.McGameAgent.getInstance().stop();
        StandIns.waitFor("the logo to go", 5000, () -> room.logo() == null);

        // Once the overlay is gone, the game entering a world again puts no logo on its window.
        room.close();
        com.duowan.zaltalix.core.McGameAgent.getInstance().remoteInit(false, false, 3);
        assertFalse(StandIns.await(1000, () -> room.logo() != null));
    }
}
