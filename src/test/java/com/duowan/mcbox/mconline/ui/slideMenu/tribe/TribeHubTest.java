/*
 * Tests the social hub's section against the shared servers: the player and tribe searches, the
 * friend search with its all-players screen, and the notices, the hub's tribe tab and friend
 * deletion. Each test logs in a fresh box id and creates the other players it needs, then drives a
 * screen and waits on the list adapters, the local caches and the server state until the async
 * loads arrive. Small helpers type a search, count adapter rows by item type, and read a tab strip
 * title.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.manager.FriendManager;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The social hub and the rest of its section: searches, notices, the friend list, the tribe tab. */
@RunWith(RobolectricTestRunner.class)
public class TribeHubTest {

    /**
     * Starts the shared servers once, before any test in the class.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Types the keyword into search_edit and clicks search_btn, so any screen that uses both ids
     * can share it.
     */
    static void search(android.app.Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(keyword);
        screen.findViewById(R.id.search_btn).performClick();
    }

    /**
     * Counts only the rows backed by UserAccountInfo.
     */
    static int players(ListView list) {
        return count(list, UserAccountInfo.class);
    }

    /** The rows of the list that show an item of the type (headers and footers left out). */
    static int count(ListView list, Class<?> type) {
        // An item that is null or of another type adds nothing, since isInstance returns false for
        // it.
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += type.isInstance(list.getAdapter().getItem(i)) ? 1 : 0;
        }
        return count;
    }

    static String tabTitle(android.app.Activity screen, int index) {
        // Assumes the strip's first child holds one TextView per tab, in tab order.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) screen.findViewById(R.id.tabs);
        return ((TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(index)).getText().toString();
    }

    @Test
    public void playersAndTribesAreFoundAndATribeOpens() {
        Tribes.logIn(24401, "Oda");
        try (Players.Other pia = Tribes.other(24402, "Pia")) {
            long tribeId = Tribes.create(pia, "Sky Castle");
            SearchPlayerTribeActivity screen = Robolectric.buildActivity(SearchPlayerTribeActivity.class).setup().get();
            ListView results = (ListView) screen.findViewById(R.id.search_result_lv);

            search(screen, "Pia");
            StandIns.waitFor("the players found", 5000, () -> players(results) == 1);
            // Pia is at adapter position 2, so two other rows come before the results.
            assertEquals("Pia", ((UserAccountInfo) results.getAdapter().getItem(2)).nickName);

            // After switching to tribe search, the list may still hold player rows, so the wait
            // also requires item 2 to be a TribeInfo; the lowercase "castle" has to match "Sky
            // Castle".
            screen.findViewById(R.id.search_tribe_view).performClick();
            search(screen, "castle");
            StandIns.waitFor("the tribes found", 5000, () -> results.getAdapter().getCount() > 2
                    && results.getAdapter().getItem(2) instanceof TribeInfo);
            assertEquals("Sky Castle", ((TribeInfo) results.getAdapter().getItem(2)).getName());
            results.performItemClick(null, 2, 0);
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(TribeDetailActivity.class.getName(), open.getComponent().getClassName());
            // The tribe's id arrives as the long extra "groupId".
            assertEquals(tribeId, open.getLongExtra("groupId", 0));
        }
    }

    @Test
    public void friendsAreSearchedLocallyWithAllPlayerResultsOnTheirOwnScreen() {
        Tribes.logIn(24411, "Quin");
        // "Ra" matches both Rae and Ray, but only Rae is a friend.
        try (Players.Other rae = Tribes.other(24412, "Rae"); Players.Other ray = Tribes.other(24413, "Ray")) {
            Tribes.befriend(rae);
            SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
            search(screen, "Ra");
            ListView players = (ListView) screen.findViewById(R.id.search_result_player_lv);
            // These are whole adapter counts, so rows other than the results are included.
            StandIns.waitFor("the players found", 5000, () -> players.getAdapter().getCount() == 4);
            ListView friends = (ListView) screen.findViewById(R.id.search_result_friend_lv);
            assertEquals(3, friends.getAdapter().getCount());

            // The all-players screen is opened directly with the extras it reads, and there the
            // two matching players are counted by type.
            Intent all = new Intent().putExtra("is_load_all_user", true).putExtra("search_key_words", "Ra");
            LoadAllSearchResultActivity allPlayers = Robolectric.buildActivity(LoadAllSearchResultActivity.class, all).setup().get();
            ListView list = (ListView) allPlayers.findViewById(R.id.search_result_player_lv);
            StandIns.waitFor("all players found", 5000, () -> players(list) == 2);
        }
    }

    @Test
    public void anInvitationAcceptedAmongTheNoticesPutsTheTribeInTheHubAndAFriendIsDeleted() {
        // Sol gets two notices: Tai's invitation to Harbor and Uma's friend application.
        Tribes.logIn(24421, "Sol");
        try (Players.Other tai = Tribes.other(24422, "Tai"); Players.Other uma = Tribes.other(24423, "Uma")) {
            Tribes.befriend(tai);
            long tribeId = Tribes.create(tai, "Harbor");
            JsonObject invite = new JsonObject();
            invite.addProperty("tribeId", tribeId);
            invite.addProperty("boxIds", "24421");
            tai.request("tribe.tribeHandler.inviteFriends", invite);
            uma.request("relation.relationHandler.applyFriend", "playerId", 24421);

            TribeFriendNoticeActivity notices = Robolectric.buildActivity(TribeFriendNoticeActivity.class).setup().get();
            ListView tribeNotices = null;
            for (Fragment tab : notices.getSupportFragmentManager().getFragments()) {
                if (tab instanceof TribeNoticeFragment) {
                    tribeNotices = (ListView) tab.getView().findViewById(R.id.notice_list);
                }
            }
            // Lambdas need an effectively final variable, and tribeNotices is reassigned in the
            // loop, so it is copied here.
            ListView list = tribeNotices;
            StandIns.waitFor("the invitation", 5000, () -> list.getAdapter().getCount() == 1);
            // Accepting the only invitation must record the membership both in TribeDatabase and
            // on the server, as identity 1.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_accept).performClick();
            StandIns.waitFor("the tribe joined", 5000, () -> TribeDatabase.isMember(tribeId));
            assertEquals(1, StandIns.game.tribes.identityOf(tribeId, 24421));
            // Once Uma's application is in AppliedListCache, the MixNotice tab at index 1 shows
            // the friend notices title followed by "(1)".
            StandIns.waitFor("the friend application", 5000, () -> AppliedListCache.getInstance().getDataSize() == 1);
            MixNoticeActivity mix = Robolectric.buildActivity(MixNoticeActivity.class).setup().get();
            assertEquals(mix.getString(R.string.friend_notices) + "(1)", tabTitle(mix, 1));

            // The hub's tribe tab lists it and opens it.
            MyGameHubActivity hub = Robolectric.buildActivity(MyGameHubActivity.class).setup().get();
            ListView tribes = null;
            for (Fragment tab : hub.getSupportFragmentManager().getFragments()) {
                if (tab instanceof TribeFragment) {
                    // The hub's TribeFragment also keeps its list under the id notice_list.
                    tribes = (ListView) tab.getView().findViewById(R.id.notice_list);
                }
            }
            // Copied for the lambda, like list above.
            ListView tribeList = tribes;
            StandIns.waitFor("the hub's tribes", 5000, () -> tribeList.getAdapter().getCount() == 1);
            tribeList.performItemClick(null, 0, 0);
            // A tap on the hub's tribe row starts a screen carrying the tribe id as "groupId".
            assertEquals(tribeId, shadowOf(hub).getNextStartedActivity().getLongExtra("groupId", 0));

            // A friend deleted from the friend list screen.
            MyFriendListManagerActivity manage = Robolectric.buildActivity(MyFriendListManagerActivity.class).setup().get();
            // The friend list is requested after the screen is built, and the wait counts
            // FriendInfo rows until only Tai is there.
            FriendManager.getInstance().requestFriends(null, null);
            ListView friends = (ListView) manage.findViewById(R.id.my_friend_list);
            StandIns.waitFor("the friends", 5000, () -> count(friends, FriendInfo.class) == 1);
            // Tai's row is at position 1, after one leading row.
            assertEquals(24422, ((FriendInfo) friends.getAdapter().getItem(1)).getBoxId());
            // Checking a friend shows the delete button; after the confirmation through
            // TribeManageTest.confirm, the server drops Tai as a friend and the button is hidden
            // again.
            friends.getAdapter().getView(1, null, friends).findViewById(R.id.cb_check).performClick();
            assertEquals(View.VISIBLE, manage.findViewById(R.id.btn_deleteFriends).getVisibility());
            manage.findViewById(R.id.btn_deleteFriends).performClick();
            TribeManageTest.confirm();
            StandIns.waitFor("the friend deleted", 5000, () -> !FriendManager.isFriend(24422));
            assertTrue(manage.findViewById(R.id.btn_deleteFriends).getVisibility() == View.GONE);
        }
    }
}
