/*
 * Robolectric tests drive the app's friend screens against servers that StandIns starts once per
 * class. The app user is logged in with Players.logInApp, and a second player from Players.other
 * sends or answers requests over its own connection. Each test polls with StandIns.waitFor until
 * the app's list and the other player's server-side friend list agree. The static helpers read a
 * player's friend list, unwrap adapters that carry headers or footers, and press OK on the newest
 * dialog; ProfilesTest reuses friendsOf and confirmLatestDialog.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.slideMenu.MyFriendsActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.MyNewFriendActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.SearchFriendsActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.SearchPlayersActivity;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.manager.FriendManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Friends and finding players to add, with a second player on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Runs once before any test in the class; an IOException from StandIns.start is passed on and
     * fails the whole class.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** The request cache is the process's; each test starts as a fresh start of the app would. */
    @Before
    public void freshCaches() {
        // Both calls run before every test, so a pending-request list cached by an earlier test's
        // activities is not shown to the next one.
        AppliedListCache.getInstance().reset();
        AppliedListCache.getInstance().setAppliedList(null);
    }

    /**
     * Asks the server, as the given player, for the page at offset 0. Callers count the reply's
     * "data" array, so only friends on that first page are seen.
     */
    static JsonObject friendsOf(Players.Other player) {
        JsonObject page = new JsonObject();
        page.addProperty("offset", 0);
        return player.request("relation.relationHandler.friendList", page);
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added.
     * Unwrapping counts data rows alone, so a load-more footer does not add one to getCount; a
     * plain adapter is returned as it is.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Presses ok_button2 on whichever dialog Robolectric recorded last, so callers must have just
     * opened the confirm dialog.
     */
    static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button2).performClick();
    }

    @Test
    public void theSideMenusFriendListAcceptsARequest() {
        Players.logInApp(21021, "Fay");
        try (Players.Other gus = Players.other(21022, "Gus")) {
            // Gus applies before the activity is built, so the request is already on the server
            // when the list first loads.
            gus.request("relation.relationHandler.applyFriend", "playerId", 21021);
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView menu = (ListView) home.findViewById(R.id.item_list_view);
            // Robolectric only records the started intent, so the test checks its target class and
            // then builds MyFriendActivity from that intent itself.
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            android.content.Intent open = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(com.duowan.mcbox.mconline.ui.MyFriendActivity.class.getName(), open.getComponent().getClassName());

            com.duowan.mcbox.mconline.ui.MyFriendActivity friends = Robolectric.buildActivity(
                    com.duowan.mcbox.mconline.ui.MyFriendActivity.class, open).setup().get();
            ListView list = (ListView) friends.findViewById(R.id.list_view_friends);
            // The request list loads asynchronously; this polls for up to 5000 ms until exactly
            // one data row is present.
            StandIns.waitFor("Gus's request", 5000, () -> rows(list).getCount() == 1);
            // getView with a null convertView inflates a fresh row bound to position 0. Its accept
            // button works even though the row is not attached to the list.
            rows(list).getView(0, null, list).findViewById(R.id.button_accept).performClick();
            // Success is judged from Gus's side: his own server-side friend list must reach one
            // entry.
            StandIns.waitFor("Gus as a friend", 5000, () -> friendsOf(gus).getAsJsonArray("data").size() == 1);
        }
    }

    @Test
    public void aRequestIsAcceptedAndTheFriendDeletedFromTheManagedList() {
        Players.logInApp(21001, "Alice");
        try (Players.Other bob = Players.other(21002, "Bob")) {
            JsonObject apply = new JsonObject();
            apply.addProperty("playerId", 21001);
            apply.addProperty("playerName", "Bob");
            assertEquals(200, bob.request("relation.relationHandler.applyFriend", apply).get("code").getAsInt());

            MyNewFriendActivity requests = Robolectric.buildActivity(MyNewFriendActivity.class).setup().get();
            ListView requestList = (ListView) requests.findViewById(R.id.my_new_friend_list);
            StandIns.waitFor("Bob's request", 5000, () -> requestList.getAdapter().getCount() == 1);
            View row = requestList.getAdapter().getView(0, null, requestList);
            row.findViewById(R.id.btn_agree).performClick();
            StandIns.waitFor("Bob's new friend", 5000, () -> friendsOf(bob).getAsJsonArray("data").size() == 1);
            // The single friend Bob sees must be the app user, 21001.
            assertEquals(21001, friendsOf(bob).getAsJsonArray("data").get(0).getAsJsonObject().get("boxId").getAsInt());

            MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
            assertEquals(View.VISIBLE, friends.findViewById(R.id.slide_item_my_friend_content).getVisibility());
            // friend_list_lv may not exist until the page's content loads, so the null check comes
            // before the cast and the count.
            StandIns.waitFor("the friends page", 5000, () -> friends.findViewById(R.id.friend_list_lv) != null
                    && ((ListView) friends.findViewById(R.id.friend_list_lv)).getAdapter().getCount() == 1);
            ListView shown = (ListView) friends.findViewById(R.id.friend_list_lv);
            // Manage mode is switched on before the row is inflated, so the fresh row shows its
            // delete button.
            friends.findViewById(R.id.manager_friend_btn).performClick();
            View friendRow = shown.getAdapter().getView(0, null, shown);
            assertEquals(View.VISIBLE, friendRow.findViewById(R.id.friend_delete_btn).getVisibility());
            friendRow.findViewById(R.id.friend_delete_btn).performClick();
            confirmLatestDialog();
            // Both sides must drop to zero: Bob's server list and the app's adapter. The app's
            // list is read without unwrapping here.
            StandIns.waitFor("the deletion", 5000, () -> friendsOf(bob).getAsJsonArray("data").size() == 0
                    && shown.getAdapter().getCount() == 0);
        }
    }

    @Test
    public void aPlayerFoundBySearchGetsTheFriendRequestAndFriendsAreFoundLocally() {
        Players.logInApp(21011, "Dana");
        try (Players.Other erin = Players.other(21012, "Erin Quarry")) {
            SearchPlayersActivity search = Robolectric.buildActivity(SearchPlayersActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.search_edit)).setText("Quarry");
            search.findViewById(R.id.search_btn).performClick();
            ListView results = (ListView) search.findViewById(R.id.search_result_lv);
            StandIns.waitFor("the search results", 5000, () -> rows(results).getCount() == 1);
            assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_rect).getVisibility());
            View row = rows(results).getView(0, null, results);
            row.findViewById(R.id.add_friend_btn).performClick();
            // The add button sends the request; Erin's connection must receive an onApplyFriend
            // push that carries the app user's boxId.
            assertEquals(21011, erin.awaitPush("onApplyFriend").get("boxId").getAsInt());

            JsonObject accept = new JsonObject();
            accept.addProperty("friendId", 21011);
            accept.addProperty("accept", 1);
            // Erin accepts over the server, without any app screen; accept 1 is the value used for
            // a yes.
            assertEquals(200, erin.request("relation.relationHandler.handleFriendApply", accept).get("code").getAsInt());
            // The flag is set before polling isFriend(21012). ProfilesTest.befriend uses the same
            // two steps.
            FriendManager.getInstance().setFriendListChanged(true);
            StandIns.waitFor("Erin as a friend", 5000, () -> FriendManager.isFriend(21012));

            SearchFriendsActivity local = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
            ((EditText) local.findViewById(R.id.search_edit)).setText("Erin");
            ListView found = (ListView) local.findViewById(R.id.search_result_lv);
            StandIns.waitFor("the local result", 2000, () -> rows(found).getCount() == 1);
            // The row's item must equal the Friend object that FriendManager holds for Erin.
            assertEquals(FriendManager.getFriend(21012), rows(found).getItem(0));
            ((EditText) local.findViewById(R.id.search_edit)).setText("nobody");
            assertEquals(View.VISIBLE, local.findViewById(R.id.search_error_tip_tv).getVisibility());
        }
    }

    @Test
    public void loadingMoreSearchResultsAddsTheNextPage() {
        Players.logInApp(21021, "Hugo");
        for (int i = 0; i < 12; i++) {
            // Registers twelve users, "Pager 0" to "Pager 11" with ids 21200 to 21211, directly on
            // StandIns.game without connecting them.
            StandIns.game.registerUser(21200 + i, "token-" + (21200 + i), "Pager " + i, "");
        }
        SearchPlayersActivity search = Robolectric.buildActivity(SearchPlayersActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Pager");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_result_lv);
        // With twelve matches, a first page of 10 leaves 2 for the next page.
        StandIns.waitFor("the first page", 5000, () -> rows(results).getCount() == 10);
        // The list's footer, which loads the next page when tapped.
        ListAdapter all = results.getAdapter();
        // `all` is the wrapping adapter, so its last position, 10 after ten rows, is the footer.
        all.getView(all.getCount() - 1, null, results).performClick();
        // 10 rows from the first page plus the 2 remaining matches gives 12.
        StandIns.waitFor("the second page", 5000, () -> rows(results).getCount() == 12);
    }
}
