package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.RedBlueRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import standin.GameCore;
import standin.GameWorld;

/**
 * A red vs blue match hosted by the lobby's user with a guest: started from the layer, the
 * two split into teams (each shown his team), kills of the other team scored until one team has
 * the kills to win; the end shared as a picture of the game, and the winner's team on the red vs
 * blue leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class RedBlueOverlayTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void aTeamWinsWithTheKillsToWin() throws Exception {
        MiniGameRoom room = MiniGameRoom.host(12, Collections.emptyMap(), 30701, "Dan");
        OverlayPeer dan = room.guests.get(0);
        View layer = room.frame();
        StandIns.waitFor("the players listed", 5000, () -> ((TextView) layer.findViewById(R.id.room_id_tv)).getText().toString()
                .equals(layer.getContext().getString(R.string.room_player_count, room.roomId, 2, 5)));
        layer.findViewById(R.id.begin_btn).performClick();

        // Teams: each gets one; the host is shown his, then the match is on.
        StandIns.waitFor("the teams", 5000, () -> match(dan) != null && match(dan).get("state").getAsInt() == 1);
        JsonObject teams = match(dan).getAsJsonObject("teams");
        String self = "p" + UserSession.getInstance().getUserId();
        assertEquals(2, teams.entrySet().size());
        assertTrue(teams.get(self).getAsInt() != teams.get(MiniGameRoom.clientId(dan)).getAsInt());
        StandIns.waitFor("the match", 8000, () -> match(dan).get("state").getAsInt() == 2);
        StandIns.waitFor("the small score", 5000, () -> layer.findViewById(R.id.small_score_view).getVisibility() == View.VISIBLE);

        // The host's kills score for his team; at ten the match is over.
        for (int i = 0; i < 10; i++) {
            GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        }
        StandIns.waitFor("the end", 5000, () -> match(dan).get("state").getAsInt() == 3);
        boolean red = teams.get(self).getAsInt() == 1;
        assertEquals(10, match(dan).get(red ? "red" : "blue").getAsInt());
        assertEquals(0, match(dan).get(red ? "blue" : "red").getAsInt());
        StandIns.waitFor("the end dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.redblue_share_btn) != null);
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals(end.getContext().getString(red ? R.string.redblue_red_won : R.string.redblue_blue_won, red ? 10 : 0, red ? 0 : 10),
                ((TextView) end.findViewById(R.id.redblue_winner_tv)).getText().toString());

        // Shared: a picture of the game goes to the app the player picks; the room waits again.
        int shots = Integer.parseInt(GameCore.snapshot().get("screenShots"));
        end.findViewById(R.id.redblue_share_btn).performClick();
        StandIns.waitFor("the share", 5000, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        assertEquals(shots + 1, Integer.parseInt(GameCore.snapshot().get("screenShots")));
        assertEquals(View.VISIBLE, layer.findViewById(R.id.begin_btn).getVisibility());

        StandIns.waitFor("the leaderboard", 5000, () -> {
            RedBlueRankRsp board = ServerApi2.request(RedBlueRankRsp.class, 12, 1, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        RedBlueRankRsp board = ServerApi2.request(RedBlueRankRsp.class, 12, 1, 0, 20).toBlocking().first();
        assertEquals(UserSession.getInstance().getUserId(), board.data.get(0).boxId);
        assertEquals(1, board.data.get(0).win);
        assertEquals(0, board.data.get(1).win);

        // The layer taken down, as when the overlay goes: the world's kills no longer score for the room.
        long sent = roomMessages(dan);
        GameFrameWindow.release();
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        assertFalse(StandIns.await(1000, () -> roomMessages(dan) > sent));
        room.close();
    }

    private static long roomMessages(OverlayPeer peer) {
        return peer.messages.stream()
                .filter(m -> "com.duowan.mconline.core.jni.GameMessageCenter$RoomMessage".equals(m.get("type").getAsString())).count();
    }

    private static JsonObject match(OverlayPeer peer) {
        JsonObject m = MiniGameRoom.lastMessage(peer, "com.duowan.mconline.core.jni.GameMessageCenter$RoomMessage");
        return m == null ? null : new JsonParser().parse(m.get("text").getAsString()).getAsJsonObject();
    }
}
