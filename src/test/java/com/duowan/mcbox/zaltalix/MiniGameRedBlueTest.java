/*
 * Tests the red versus blue screens under Robolectric: the intro's two buttons, and a full create
 * path on a map that the map screen downloads first. The create test reuses MiniGameCreateTest's
 * helpers to set Wi-Fi with the game installed and to host through createAndHost. It then waits
 * for a backup of the world to appear. It runs without MiniGameCreateTest's setUp and tearDown, so
 * it ends the game and closes the other player itself in a finally block.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.MiniGameCreateTest.createAndHost;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mcbox.mconline.ui.tinygame.CreateRedBlueActivity;
import com.duowan.mcbox.mconline.ui.tinygame.TinyGameMapActivity;
import com.duowan.mcbox.zaltalix.ui.tinygame.RedBlueRankListActivity;
import com.duowan.mcbox.zaltalix.ui.tinygame.RedBlueRuleActivity;
import com.duowan.mconline.core.HostGameController;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.util.MapBackupUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import standin.MiniGameRoutes;

/** Red versus blue: its own intro, and its create screen over the player's worlds. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameRedBlueTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // Type 0 is the map type the red versus blue map screen lists, and this zip unpacks into a
        // world named Arena.
        StandIns.game.miniGames.addMap(0, 7301, "Arena", "Red against blue", 0, MiniGameRoutes.worldZip("Arena", "Arena", 7301));
    }

    @Test
    public void theIntroOpensTheLeaderboardAndTheCreateScreen() {
        RedBlueRuleActivity intro = Robolectric.buildActivity(RedBlueRuleActivity.class).setup().get();
        intro.findViewById(R.id.ll_rank_list).performClick();
        // getNextStartedActivity takes intents off a queue, so the second check sees the create
        // screen, not the leaderboard again.
        assertEquals(RedBlueRankListActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.create_red_blue_game_btn).performClick();
        assertEquals(CreateRedBlueActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aRoomIsHostedOnAMapFromTheMapScreenWithItsWinnersAfterABackup() throws IOException {
        // The map screen of red versus blue downloads its maps as worlds of the game.
        TinyGameMapActivity maps = Robolectric.buildActivity(TinyGameMapActivity.class,
                new Intent().putExtra("map_type", 0)).setup().get();
        ListView list = (ListView) maps.findViewById(R.id.map_list_view);
        StandIns.waitFor("the maps", 10000, () -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.map_action_btn).performClick();
        File world = new File(LaunchHelper.getWorldDir(), "Arena");
        // The create form works over the player's worlds, so the world must exist before the form
        // is built.
        StandIns.waitFor("the world", 10000, world::isDirectory);

        MiniGameCreateTest.onWifiWithTheGame();
        Players.logInApp(66001, "Ola");
        OtherPlayer other = new OtherPlayer(30103);
        try {
            CreateRedBlueActivity form = Robolectric.buildActivity(CreateRedBlueActivity.class).setup().get();
            assertEquals("Arena", text(form, R.id.map_name_text));
            ((EditText) form.findViewById(R.id.game_name_edit)).setText("Ola's arena");
            form.findViewById(R.id.winner_condition_rect).performClick();
            // Item 2 of the winner-condition list sets 20 winners, which RoomConfig.winnerCount
            // then holds.
            Payments.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list), 2);
            assertEquals("20人", text(form, R.id.winner_setting_number_tv));

            // Rooms of this game are listed under game mode 12.
            JsonObject room = createAndHost(form, other, 12);
            assertEquals("Ola's arena", room.get("name").getAsString());
            assertEquals("Arena", room.get("gameMap").getAsString());
            assertEquals(20, RoomConfig.winnerCount);
            // The backup is written after hosting, so it is polled; File.list gives null while the
            // folder does not exist.
            StandIns.waitFor("the backup", 5000, () -> {
                String[] backups = new File(MapBackupUtils.BACKUP_DIR).list();
                return backups != null && backups.length > 0;
            });
        } finally {
            // Runs even when an assertion fails, so the hosted game and the socket do not carry
            // over into the next test.
            HostGameController.getInstance().end();
            other.close();
        }
    }
}
