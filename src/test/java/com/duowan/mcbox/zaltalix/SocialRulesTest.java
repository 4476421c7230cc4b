/*
 * Tests of the rules that the social features rest on. RoomManager's game record must keep rooms
 * and their players. MedalService must decide held and upgradable medals and lay out the medal
 * wall. AppPrefs must keep search histories. The servers must answer achievement activation and
 * avatar uploads with the right codes. Small builders make the player lists, medals and progress
 * objects. playing sets GameState's current game, which decides the room that
 * RoomManager.savePlayers records players under, so it must be called before those saves.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GameRoom;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.mcbox.serverapi.netgen.bean.MedalLevel;
import com.duowan.mcbox.serverapi.netgen.rsp.Achievement;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mconline.core.medal.MedalService;
import com.duowan.mconline.core.retrofit.UserApi;
import com.duowan.mconline.core.retrofit.model.BoxUserInfoResp;
import com.duowan.mconline.core.room.RoomManager;
import com.duowan.zaltalix.core.state.GameState;

import io.realm.RealmList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the social jobs rest on: game record, medal wall, search history, server limits. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Each box id becomes a player whose name is the id as text, whose nickname is "p" plus the
     * id, and whose avatar URL is empty.
     */
    private static GamePlayersInfoRsp players(long... boxIds) {
        GamePlayersInfoRsp rsp = new GamePlayersInfoRsp();
        for (long boxId : boxIds) {
            GamePlayerInfo player = new GamePlayerInfo();
            player.name = String.valueOf(boxId);
            player.nickName = "p" + boxId;
            player.avatarUrl = "";
            rsp.players.add(player);
        }
        return rsp;
    }

    /**
     * Sets the game the app is in; the creator id decides which saved player is the host.
     */
    private static void playing(int roomId, String name, int hostId) {
        GameInfo game = new GameInfo();
        game.setId(roomId);
        game.setName(name);
        game.setCreatorId(hostId);
        GameState.setInfo(game);
    }

    @Test
    public void theGameRecordKeepsEachRoomOnceWithEveryPlayerMetNewestFirst() {
        playing(501, "First", 1);
        // The saves return something closeable, and each one is closed right away. Room 501 gets
        // players 1 and 2, then 2 and 3; the repeated player 2 is kept only once.
        RoomManager.getInstance().savePlayers(players(1, 2)).close();
        RoomManager.getInstance().savePlayers(players(2, 3)).close();
        playing(502, "Second", 4);
        RoomManager.getInstance().savePlayers(players(4)).close();

        List<GameRoom> rooms = RoomManager.getInstance().loadRecentRooms(30).toBlocking().first();
        // Room 502 was saved last, so it comes first: the record is newest first.
        assertEquals(Arrays.asList("Second", "First"), Arrays.asList(rooms.get(0).getGameName(), rooms.get(1).getGameName()));
        // Players 1, 2 and 3 give room 501 three distinct members.
        assertEquals(3, rooms.get(1).getGameMembers().size());
        // Player 1 is the creator of room 501, so its first member is marked as host.
        assertEquals(1, rooms.get(1).getGameMembers().get(0).getIsHost());
        // An empty avatar URL comes back from the record as null.
        assertEquals(null, rooms.get(1).getGameMembers().get(0).getAvatarUrl());
        // A copy at depth 0 leaves out the members.
        assertEquals(0, RoomManager.getInstance().copyRoomsWithDepth(rooms, 0).get(0).getGameMembers().size());
        // The argument limits how many rooms are loaded; with 1, only the newest comes back.
        assertEquals(1, RoomManager.getInstance().loadRecentRooms(1).toBlocking().first().size());

        // Deleting room 501 removes its members too, while room 502's single member stays.
        RoomManager.getInstance().deleteRoom(rooms.get(1));
        assertEquals(0, RoomManager.getInstance().getRoomMembers("501").toBlocking().first().size());
        assertEquals(1, RoomManager.getInstance().getRoomMembers("502").toBlocking().first().size());
    }

    /**
     * Builds a medal with one level per point value; medal(1, 1, 5, 20) has three levels, needing
     * 1, 5 and 20 points.
     */
    private static MedalInfo medal(int id, int... points) {
        MedalInfo medal = new MedalInfo();
        medal.setId(id);
        medal.setName("m" + id);
        RealmList<MedalLevel> lvs = new RealmList<>();
        for (int point : points) {
            MedalLevel level = new MedalLevel();
            level.setPoint(point);
            lvs.add(level);
        }
        medal.setLvs(lvs);
        return medal;
    }

    private static Achievement progress(int lv, int point) {
        Achievement achievement = new Achievement();
        achievement.currentLv = lv;
        achievement.currentPoint = point;
        return achievement;
    }

    @Test
    public void aMedalIsHeldFromLevelOneAndCanRiseOnlyWhileThePointsReachTheNextLevel() {
        MedalInfo held = medal(1, 1, 5, 20);
        // At level 1 with 4 points the medal is held, but 4 is short of the next level's 5, so it
        // cannot rise; with 5 points it can.
        MedalService.updateAchievement(held, progress(1, 4));
        assertTrue(held.state);
        assertFalse(held.updateAble);
        MedalService.updateAchievement(held, progress(1, 5));
        assertTrue(held.updateAble);
        // Level 3 is the last of the three levels, so even 99 points leave nothing to rise to.
        MedalService.updateAchievement(held, progress(3, 99));
        assertFalse(held.updateAble);
        MedalInfo notHeld = medal(2, 1);
        // Level 0 means the medal is not held.
        MedalService.updateAchievement(notHeld, progress(0, 0));
        assertFalse(notHeld.state);

        // Each medal is preceded by an entry with id 0 that is held or not as the medal is. The
        // held medal comes first, even though it was passed second: two medals give 4 entries and
        // one gives 2.
        List<MedalInfo> wall = MedalService.buildDisplayList(Arrays.asList(notHeld, held));
        assertEquals(4, wall.size());
        assertEquals(0, wall.get(0).getId());
        assertTrue(wall.get(0).state);
        assertEquals(held, wall.get(1));
        assertFalse(wall.get(2).state);
        assertEquals(notHeld, wall.get(3));
        assertEquals(2, MedalService.buildDisplayList(Arrays.asList(held)).size());
    }

    @Test
    public void searchHistoryKeepsTenDistinctKeywordsNewestFirst() {
        // The shown list is changed in place by each add, and the same contents are saved.
        List<String> shown = AppPrefs.getPlayerSearchHistory();
        // Adding k0 to k11 keeps only the 10 newest, k11 to k2. Adding k5 again moves it to the
        // front rather than duplicating it, so the size stays 10.
        for (int i = 0; i < 12; i++) {
            AppPrefs.addPlayerSearchHistory(shown, "k" + i);
        }
        AppPrefs.addPlayerSearchHistory(shown, "k5");
        assertEquals(10, shown.size());
        assertEquals("k5", shown.get(0));
        assertEquals(shown, AppPrefs.getPlayerSearchHistory());
        // The friend search history is kept apart from the player search history.
        assertTrue(AppPrefs.getFriendSearchHistory().isEmpty());
        AppPrefs.clearPlayerSearchHistory();
        assertTrue(AppPrefs.getPlayerSearchHistory().isEmpty());
    }

    @Test
    public void aMedalNotReachedCannotBeActivatedAndAnAvatarChangesOnceAWeek() {
        // Activating medal 4, which is not reached, is refused with 403; an unknown medal id gives
        // 404. try-with-resources closes the player.
        try (Players.Other rae = Players.other(25001, "Rae")) {
            assertEquals(403, rae.request("user.userHandler.reachAchievement", "id", 4).get("code").getAsInt());
            assertEquals(404, rae.request("user.userHandler.reachAchievement", "id", 99).get("code").getAsInt());
        }
        // The first avatar upload is accepted with 200. A second one is refused with 501 and
        // leaves the last change time as it was, and an unknown token gives 401.
        BoxUserInfoResp first = UserApi.uploadAvatar("token-25001", new byte[]{1, 2, 3}).toBlocking().first();
        assertEquals(200, first.getCode());
        BoxUserInfoResp second = UserApi.uploadAvatar("token-25001", new byte[]{4}).toBlocking().first();
        assertEquals(501, second.getCode());
        assertEquals(first.getLastUpdateFaceTime(), second.getLastUpdateFaceTime());
        assertEquals(401, UserApi.uploadAvatar("no-such-token", new byte[]{4}).toBlocking().first().getCode());
        // A change 25 hours ago leaves 6 days to wait; one 8 days ago leaves 0.
        assertEquals(6, IntentNavigator.getRemainingDays(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)));
        assertEquals(0, IntentNavigator.getRemainingDays(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
    }
}
