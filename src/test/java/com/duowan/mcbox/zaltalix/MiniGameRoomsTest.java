/*
 * Robolectric tests that open each mini-game's create screen through MiniGameCreateTest's open,
 * change its settings in option dialogs, then host the room through createAndHost or hosted with a
 * second session, and check the room the lobby reports and what RoomConfig holds. The class setup
 * starts the StandIns servers once and adds maps, each under the number that the matching screen's
 * test passes to open. Each test then logs the app in as uid 65001 with a fresh OtherPlayer 30102,
 * and tearDown ends the hosted game and closes that player so that no room outlives its test. The
 * theme tests first make a player world, answer the agreement dialog, and wait for that world's
 * backup.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.MiniGameCreateTest.addMap;
import static com.duowan.mcbox.zaltalix.MiniGameCreateTest.createAndHost;
import static com.duowan.mcbox.zaltalix.MiniGameCreateTest.hosted;
import static com.duowan.mcbox.zaltalix.MiniGameCreateTest.open;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.CreateThemeActivity;
import com.duowan.mcbox.mconline.ui.ThemeGuideActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateAssassinActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateEndlessActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateLordsFightActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateSanGuoActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateTinyGameCommonActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateWarOfVocationActivity;
import com.duowan.mcbox.mconline.ui.tinygame.CreateWatchFortActivity;
import com.duowan.mconline.core.HostGameController;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.util.MapBackupUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** What each game's create screen adds to the shared path: its own settings and its room mode. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameRoomsTest {
    /**
     * The second session that createAndHost and hosted use to look up the room; its rooms stand
     * only while it stays connected, so tearDown closes it.
     */
    private OtherPlayer other;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        addMap(1, 7201, "Fields");
        // The only map tagged "killmode"; in the war-of-vocations test it is the second row of the
        // map list for number 1, after Fields.
        addMap(1, 7202, "Bloodhill", "killmode");
        addMap(2, 7203, "Fort");
        addMap(3, 7204, "Cliffs");
        // Number 5 is the one that the assassin test and the store test use for this game.
        addMap(5, 7205, "Alleys");
        addMap(6, 7206, "Chibi");
        addMap(8, 7208, "Court");
        addMap(9, 7209, "Wall");
    }

    @Before
    public void setUp() throws IOException {
        // Puts the device in the state MiniGameCreateTest's own tests start from, before any
        // screen is opened.
        MiniGameCreateTest.onWifiWithTheGame();
        other = new OtherPlayer(30102);
        // Returns only once the game server reports uid 65001 online, so a create screen opened
        // after it talks to a logged-in lobby.
        Players.logInApp(65001, "Ned");
    }

    @After
    public void tearDown() throws IOException {
        // The hosted game is ended before the other player disconnects, and neither is skipped
        // even when the test failed, since the next test hosts again.
        HostGameController.getInstance().end();
        other.close();
    }

    /**
     * Needs a dialog holding an option_list to be the latest one shown; otherwise findViewById
     * returns null and clickItem fails on it.
     */
    private static void pick(int position) {
        Payments.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list), position);
    }

    @Test
    public void assassinSetsItsWinnersAndWhetherNamesShow() throws IOException {
        CreateAssassinActivity form = open(CreateAssassinActivity.class, 5);
        form.findViewById(R.id.winner_condition_rect).performClick();
        // The second option of the winner condition; the label and RoomConfig.winnerCount below
        // both show that it stands for 10.
        pick(1);
        assertEquals("10人", text(form, R.id.winner_setting_number_tv));
        // Names show unless the host turns them off.
        form.findViewById(R.id.display_nickname_checkbox).performClick();
        JsonObject room = createAndHost(form, other, 17);
        assertEquals(17, room.get("gameMode").getAsInt());
        assertEquals(10, RoomConfig.winnerCount);
        // The default true means this assertion fails both when the key was never stored and when
        // it was stored as true.
        assertFalse(RoomConfig.extras.getBoolean("display_nickname", true));
    }

    @Test
    public void lordsFightPlaysForAScoreInScoreMode() throws IOException {
        CreateLordsFightActivity form = open(CreateLordsFightActivity.class, 8);
        form.findViewById(R.id.tiny_game_type_rect).performClick();
        // The second game type is score mode, which is what shows the score row tapped next.
        pick(1);
        form.findViewById(R.id.winner_condition_rect_score).performClick();
        // The third score option; with score mode set, RoomConfig.scoreLimit comes to 2000 and
        // gameTime is left at 0.
        pick(2);
        JsonObject room = createAndHost(form, other, 20);
        assertEquals(20, room.get("gameMode").getAsInt());
        assertEquals(2000, RoomConfig.scoreLimit);
        assertEquals(0, RoomConfig.gameTime);
    }

    @Test
    public void warOfVocationsOffersKillModeOnlyOnMapsThatHaveIt() throws IOException {
        CreateWarOfVocationActivity form = open(CreateWarOfVocationActivity.class, 1);
        assertEquals("Fields", text(form, R.id.map_name_text));
        // Fields has no "killmode" tag, so the tap opens no dialog and only shows the toast
        // checked next.
        form.findViewById(R.id.tiny_game_type_rect).performClick();
        assertEquals("此地图暂不支持杀戮模式", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.content_game_map_rect).performClick();
        // Row 1 of the map list is Bloodhill, the map that has the mode.
        Payments.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.map_select_list), 1);
        // The map's modes arrive asynchronously, so each try taps the row again; it is met once
        // the latest dialog holds an option list.
        StandIns.waitFor("the map's modes", 5000, () -> {
            form.findViewById(R.id.tiny_game_type_rect).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.option_list) != null;
        });
        pick(1);
        assertEquals("杀戮模式", text(form, R.id.game_type_select_tv));
        JsonObject room = createAndHost(form, other, 13);
        assertEquals(13, room.get("gameMode").getAsInt());
        // RoomConfig.gameMode holds the chosen type within the game (1 for kill mode); the room's
        // own gameMode is still the game's 13.
        assertEquals(1, RoomConfig.gameMode);
        // The mode's name is added to the end of the room name after a hyphen.
        assertTrue(room.get("name").getAsString().endsWith("-杀戮模式"));
    }

    @Test
    public void theCommonScreenCreatesARecklessHeroRoomWithItsMap() throws IOException {
        Activity form = open(CreateTinyGameCommonActivity.class, 3);
        JsonObject room = createAndHost(form, other, 15);
        assertEquals(15, room.get("gameMode").getAsInt());
        // 7204 is Cliffs, the map added under number 3, the number this screen was opened with.
        assertEquals(7204, RoomConfig.extras.getInt("reckless_hero_map_id"));
    }

    @Test
    public void endlessAndThreeKingdomsRoomsCarryTheirGameTime() throws IOException {
        CreateEndlessActivity endless = open(CreateEndlessActivity.class, 9);
        assertEquals(21, createAndHost(endless, other, 21).get("gameMode").getAsInt());
        // The first room is ended before the second screen hosts, since tearDown ends only the
        // game that is hosted last.
        HostGameController.getInstance().end();

        CreateSanGuoActivity sanGuo = open(CreateSanGuoActivity.class, 6);
        sanGuo.findViewById(R.id.winner_condition_rect).performClick();
        // The third winner option; it is the one that stores a RoomConfig.gameTime of 18.
        pick(2);
        assertEquals(18, createAndHost(sanGuo, other, 18).get("gameMode").getAsInt());
        assertEquals(18, RoomConfig.gameTime);
    }

    @Test
    public void theOlderWatchFortScreenOffersTheMapsOnTheDevice() throws IOException {
        CreateWatchFortActivity form = open(CreateWatchFortActivity.class, 2);
        // Fort is the map added under number 2, the one this screen opens with.
        assertEquals("Fort", text(form, R.id.map_name_text));
        JsonObject room = createAndHost(form, other, 14);
        assertEquals(14, room.get("gameMode").getAsInt());
        assertFalse(room.get("name").getAsString().isEmpty());
    }

    /**
     * Precondition: a world named "Party hall" was made with makeWorld; otherwise the wait runs
     * out after 10 s.
     */
    private static CreateThemeActivity theme() {
        CreateThemeActivity form = Robolectric.buildActivity(CreateThemeActivity.class).setup().get();
        StandIns.waitFor("the maps", 10000, () -> text(form, R.id.map_name_text).equals("Party hall"));
        return form;
    }

    /** Taps create and answers the user agreement that it asks for. */
    private static void createAnswering(Activity form, boolean agree) {
        // The create button asks for the agreement before it hosts, unless the agreement was
        // accepted earlier.
        form.findViewById(R.id.create_room_btn).performClick();
        // Checks the title, since the latest dialog can be another one, or one already closed,
        // while the agreement is not yet up.
        StandIns.waitFor("the agreement", 5000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.title_view) : null;
            return title != null && title.getText().toString().equals(form.getString(R.string.eula_title));
        });
        // ok_button2 accepts; cancel_button refuses, after which no room is made.
        ShadowDialog.getLatestDialog().findViewById(agree ? R.id.ok_button2 : R.id.cancel_button).performClick();
    }

    @Test
    public void aThemeRoomIsMadeFromAPlayersWorldAfterItsBackup() throws IOException {
        // The world's name is what theme() waits for on the map row.
        RoomCreateTest.makeWorld("theme_w1", "Party hall", 1700000000000L);
        CreateThemeActivity form = theme();
        // The password row says what it is for before its box is ticked.
        assertEquals(form.getString(R.string.click_to_set_paswd_tip),
                String.valueOf(((TextView) form.findViewById(R.id.password_edit)).getHint()));
        form.findViewById(R.id.game_type_select_tv).performClick();
        // The fifth type, which RoomConfig.gameType then holds as 4.
        pick(4);
        createAnswering(form, true);
        // hosted rather than createAndHost, because createAnswering has already tapped create.
        JsonObject room = hosted(form, other, 19);
        assertEquals(19, room.get("gameMode").getAsInt());
        assertEquals(4, RoomConfig.gameType);
        assertTrue(RoomConfig.useBackupMap);
        // The backup is written after the room is up; list() gives null while the folder does not
        // exist yet, which counts as not done.
        StandIns.waitFor("the backup", 5000, () -> {
            String[] backups = new File(MapBackupUtils.BACKUP_DIR).list();
            return backups != null && backups.length > 0;
        });
    }

    @Test
    public void aThemeRoomWaitsForTheUserAgreementAskedUntilAccepted() throws IOException {
        RoomCreateTest.makeWorld("theme_w2", "Party hall", 1700000000000L);
        CreateThemeActivity refused = theme();
        createAnswering(refused, false);
        CreateThemeActivity form = theme();
        // Refused: no room, and the next creation asks again.
        assertFalse(refused.isFinishing());
        // The other player asks the lobby for mode-19 rooms; an empty list shows that the refusal
        // made no room.
        assertEquals(0, other.request("lobby.lobbyHandler.gameList", "{\"gameMode\":19}").getAsJsonArray("games").size());
        createAnswering(form, true);
        hosted(form, other, 19);
        HostGameController.getInstance().end();
        // Accepted once, the next creation goes on without asking.
        createAndHost(theme(), other, 19);
    }

    @Test
    public void theThemeGuideClosesFromItsLastPage() {
        ThemeGuideActivity guide = Robolectric.buildActivity(ThemeGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Page 1 is the last of the two pages, which setCurrentItem(1) moves to before closing.
        assertEquals(2, pager.getAdapter().getCount());
        // Back does not leave the guide.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(1);
        guide.findViewById(R.id.guide_close_btn).performClick();
        assertTrue(guide.isFinishing());
    }
}
