/*
 * Drives the online-server screens against local servers: the server list, the detail page with
 * its join, collect and rate actions, tag and text search, the user's joined and collected lists,
 * and the shell hosting the list. Each test first logs in a session and installs the game at
 * 0.14.1, the version joins are checked against. Servers are registered per test with versions, a
 * player limit and an optional tag. The tests then check the screens, GameCore's snapshot, the
 * ServerCache singleton and the joins the server recorded. Lists wrap their adapters in header
 * adapters, which the helpers unwrap.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyCollectedServerActivity;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyJoinedServerActivity;
import com.duowan.mcbox.zaltalix.LobbyLogin;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.manager.ServerCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.GameCore;

/** The online servers, from the list the host opens to joining one in the game. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServersTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void login() {
        // Each test starts logged in, since joining, collecting and rating are done as this user,
        // whose uid the join checks compare against.
        LobbyLogin.connectAsSession();
        // Servers listing 0.14 accept the installed 0.14.1, and one listing only 0.15 refuses it.
        installGame("0.14.1");
    }

    /**
     * Puts a package info with only the game's package name and the given versionName into the
     * package manager shadow.
     */
    static void installGame(String version) {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        game.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header views returns a HeaderViewListAdapter; handing back the wrapped
        // adapter makes counts and indices cover data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The server of that name as the list shows it, or null. */
    static int indexOf(ListView list, String name) {
        // Returns the data index of the first row with that exact name, or -1 when no row matches;
        // callers clicking the ListView add one, because position 0 is the header row.
        ListAdapter adapter = rows(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ServerSimpleInfo) adapter.getItem(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static ServerDetailActivity openDetail(Intent intent) {
        ServerDetailActivity detail = Robolectric.buildActivity(ServerDetailActivity.class, intent).setup().get();
        // The content area turns visible only once the server's details have loaded, so the
        // returned activity has its fragment filled in.
        StandIns.waitFor("the server's details", 10000,
                () -> detail.findViewById(R.id.server_detail_content_rect).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void aServerOfTheListIsOpenedAndJoinedInTheGame() {
        // Registered with versions 0.14 and 0.15, a limit of 20 players and tag 1; setState marks
        // it online with 4 players, which the page shows in its player text built from 4 and 20.
        int sid = StandIns.game.servers.register("Sky Isles", "Islands in the sky", "198.51.100.7", 19132,
                "0.14,0.15", 20, 1);
        StandIns.game.servers.setState(sid, true, 4);
        // The snapshot URL is built on the lobby API base taken from the lobby.api.url system
        // property.
        StandIns.game.servers.setSnapshots(sid, System.getProperty("lobby.api.url") + "/snapshots/sky.jpg");

        ServerOnlineActivity online = Robolectric.buildActivity(ServerOnlineActivity.class).setup().get();
        // The first visit shows how to join, then the list's own guide; each closes for good.
        assertEquals(View.VISIBLE, online.findViewById(R.id.service_connect_guide_layout).getVisibility());
        online.findViewById(R.id.btn_game_list_guide).performClick();
        assertEquals(View.GONE, online.findViewById(R.id.service_connect_guide_layout).getVisibility());
        assertEquals(View.VISIBLE, online.findViewById(R.id.guide_layout_main).getVisibility());
        online.findViewById(R.id.guide_layout_main).performClick();
        assertEquals(View.GONE, online.findViewById(R.id.guide_layout_main).getVisibility());

        ListView list = (ListView) online.findViewById(R.id.game_list_view);
        // The list loads in the background, so the poll runs until the new server appears among
        // the data rows.
        StandIns.waitFor("the server in the list", 10000, () -> indexOf(list, "Sky Isles") >= 0);
        // The click position is the data index plus one for the header row.
        list.performItemClick(null, indexOf(list, "Sky Isles") + 1, 0);
        Intent open = awaitStarted(online, ServerDetailActivity.class);
        assertEquals(sid, open.getIntExtra("current_server_id", 0));

        ServerDetailActivity detail = openDetail(open);
        ServerDetailFragment fragment = (ServerDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.server_detail_content_fragment);
        assertEquals("Sky Isles", fragment.titleView.getText().toString());
        assertEquals("Islands in the sky", fragment.overviewText.getText().toString());
        assertEquals("4/20人", fragment.playersNumText.getText().toString());
        assertEquals(detail.getString(R.string.join_server_online_txt), text(detail, R.id.server_join_btn));

        detail.findViewById(R.id.server_join_btn).performClick();
        // The join ends in the game core: the wait holds until its snapshot is in player mode for
        // this server id, and then host and port must match the registration.
        StandIns.waitFor("the join", 10000, () -> "player".equals(GameCore.snapshot().get("mode"))
                && String.valueOf(sid).equals(GameCore.snapshot().get("joinId")));
        Map<String, String> core = GameCore.snapshot();
        assertEquals("198.51.100.7", core.get("host"));
        assertEquals("19132", core.get("port"));
        // The join also puts the server first in the cache's joined list, and the server records
        // the user's uid among its joins.
        assertEquals(sid, ServerCache.getInstance().getJoinedServers().get(0).id);
        assertTrue(StandIns.game.servers.joinsOf(sid).contains(Payments.uid()));
    }

    /**
     * Collects row names in data order after unwrapping any header adapter.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = rows(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ServerSimpleInfo) adapter.getItem(i)).name);
        }
        return names;
    }

    /** The user joins and rates the server through the app's client, as the detail screen would. */
    static void joinAndRate(int sid, int score) {
        // Blocks on the app's own client calls: first the join with a version that fits 0.14,
        // because only a joined user may rate, then the score.
        ServerApi3.joinServer(sid, "0.14.1.0").toBlocking().single();
        ServerApi3.evaluateServer(sid, score).toBlocking().single();
    }

    @Test
    public void aTagOfTheSearchListsItsServersBestRatedFirst() {
        // The online-config preferences supply the search's tags as an id-to-name JSON map, plus
        // the version choices; they are written before the search screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
                .putString("server_tags", "{\"71\":\"Castles\",\"72\":\"Races\"}")
                .putString("server_versions", "{\"1\":\"0.14\"}").commit();
        // Three servers share tag 71 and one has tag 72, so the Castles filter must show exactly
        // three.
        int low = StandIns.game.servers.register("Castle Low", "", "198.51.100.8", 19132, "0.14", 10, 71);
        int high = StandIns.game.servers.register("Castle High", "", "198.51.100.9", 19132, "0.14", 10, 71);
        int unrated = StandIns.game.servers.register("Castle New", "", "198.51.100.10", 19132, "0.14", 10, 71);
        StandIns.game.servers.register("Race Track", "", "198.51.100.11", 19132, "0.14", 10, 72);
        // Low gets 2, High gets 5 and New gets no rating, so best-rated-first order is High, Low,
        // New.
        joinAndRate(low, 2);
        joinAndRate(high, 5);

        SearchServerRommActivity search = Robolectric.buildActivity(SearchServerRommActivity.class).setup().get();
        GridView tags = (GridView) search.findViewById(R.id.tag_gridview);
        // The grid has one cell per entry in server_tags.
        assertEquals(2, tags.getAdapter().getCount());
        // Cell 0 is Castles, tag 71; no version was chosen, so gameVer is empty.
        Payments.clickItem(tags, 0);
        Intent filterIntent = awaitStarted(search, ServerFilterActivity.class);
        assertEquals(71, filterIntent.getIntExtra("gameTag", 0));
        assertEquals("", filterIntent.getStringExtra("gameVer"));

        ServerFilterActivity filter = Robolectric.buildActivity(ServerFilterActivity.class, filterIntent).setup().get();
        assertEquals("Castles", text(filter, R.id.title_tv));
        ListView list = (ListView) filter.findViewById(R.id.server_list_view);
        StandIns.waitFor("the tag's servers", 10000, () -> rows(list).getCount() == 3);
        assertEquals(java.util.Arrays.asList("Castle High", "Castle Low", "Castle New"), names(list));
        // Position 3 is data index 2, the unrated Castle New, after the header row.
        list.performItemClick(null, 3, 0);
        assertEquals(unrated, awaitStarted(filter, ServerDetailActivity.class).getIntExtra("current_server_id", 0));
    }

    @Test
    public void aSearchShowsTheMatchingServersAndSaysWhenNoneMatches() {
        StandIns.game.servers.register("Lava Lakes", "", "198.51.100.12", 19132, "0.14", 10);
        StandIns.game.servers.register("Lava Caves", "", "198.51.100.13", 19132, "0.14", 10);
        StandIns.game.servers.register("Ice Lakes", "", "198.51.100.14", 19132, "0.14", 10);
        SearchServerRommActivity search = Robolectric.buildActivity(SearchServerRommActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        ListView list = (ListView) search.findViewById(R.id.game_list_view);

        box.setText("lava");
        // The search runs on the keyboard's search action, not on each text change.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StandIns.waitFor("the results", 10000, () -> search.findViewById(R.id.game_list_layer).getVisibility() == View.VISIBLE);
        // The match ignores case: the lowercase query finds both Lava servers but not Ice Lakes.
        assertEquals(2, rows(list).getCount());
        assertTrue(names(list).containsAll(java.util.Arrays.asList("Lava Lakes", "Lava Caves")));
        // The count text is the resource format filled with 2, and the label area stays hidden
        // while results show.
        assertEquals(String.format(search.getString(R.string.search_result_count), 2), text(search, R.id.result_count_textview));
        assertEquals(View.GONE, search.findViewById(R.id.server_label_rect).getVisibility());

        box.setText("obsidian");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing shows the no-result tip instead.
        StandIns.waitFor("no result", 10000, () -> search.findViewById(R.id.no_result_tip).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_search_result_text), text(search, R.id.no_result_tip));
    }

    @Test
    public void aCollectedServerIsListedUntilItIsDropped() {
        int sid = StandIns.game.servers.register("Jungle Temple", "", "198.51.100.15", 19132, "0.14", 10);
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", sid));
        // The collect label toggles, and the wait ends when it reads the collected text, which
        // appears after the server has accepted the collection.
        detail.findViewById(R.id.server_collect_tv).performClick();
        StandIns.waitFor("the collection", 10000,
                () -> text(detail, R.id.server_collect_tv).equals(detail.getString(R.string.has_collected_txt)));

        // The collected list is built after the collection is stored.
        MyCollectedServerActivity mine = Robolectric.buildActivity(MyCollectedServerActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.game_list_view);
        StandIns.waitFor("the collected server", 10000, () -> rows(list).getCount() == 1);
        assertEquals("Jungle Temple", names(list).get(0));

        // A second tap drops the server, and the label returns to its base text.
        detail.findViewById(R.id.server_collect_tv).performClick();
        StandIns.waitFor("the drop", 10000,
                () -> text(detail, R.id.server_collect_tv).equals(detail.getString(R.string.collect_base)));
        // A new screen is built for the emptied collection, which then shows the error tip with
        // the no-items text.
        MyCollectedServerActivity again = Robolectric.buildActivity(MyCollectedServerActivity.class).setup().get();
        StandIns.waitFor("the empty collection", 10000,
                () -> again.findViewById(R.id.error_tip_rect).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.server_collected_no_items), text(again, R.id.error_tip_desc));
    }

    @Test
    public void onlyAPlayerWhoJoinedMayRateAndTheScoreIsShown() {
        int sid = StandIns.game.servers.register("Desert Wells", "", "198.51.100.16", 19132, "0.14", 10);
        StandIns.game.servers.setSnapshots(sid, System.getProperty("lobby.api.url") + "/snapshots/desert.jpg");
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", sid));
        // Rating is tried before joining: the server refuses, a toast shows the failure tip, and
        // the dialog stays open.
        detail.findViewById(R.id.server_evaluate_tv).performClick();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.evaluate_rating_bar)).setRating(4);
        rate.findViewById(R.id.evaluate_submit_btn).performClick();
        StandIns.waitFor("the refusal", 10000,
                () -> detail.getString(R.string.evaluate_fail_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rate.isShowing());
        rate.dismiss();

        // Once the join is recorded, the same rating is accepted and the dialog closes.
        detail.findViewById(R.id.server_join_btn).performClick();
        StandIns.waitFor("the join", 10000, () -> StandIns.game.servers.joinsOf(sid).contains(Payments.uid()));
        detail.findViewById(R.id.server_evaluate_tv).performClick();
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        ((RatingBar) again.findViewById(R.id.evaluate_rating_bar)).setRating(4);
        again.findViewById(R.id.evaluate_submit_btn).performClick();
        StandIns.waitFor("the rating", 10000, () -> !again.isShowing());

        // A fresh page reloads the server, and its grade bar shows the submitted 4.
        ServerDetailActivity reopened = openDetail(new Intent().putExtra("current_server_id", sid));
        ServerDetailFragment fragment = (ServerDetailFragment) reopened.getSupportFragmentManager()
                .findFragmentById(R.id.server_detail_content_fragment);
        assertEquals(4f, fragment.gradeBar.getRating(), 0.01f);
    }

    @Test
    public void joiningIsRefusedForAnotherVersionAFullServerAndOneThatIsDown() {
        // Newer Lands lists only 0.15, which the installed 0.14.1 does not fit; Crowded Lands has
        // a limit of 2 with 2 players online.
        int newer = StandIns.game.servers.register("Newer Lands", "", "198.51.100.17", 19132, "0.15", 10);
        int full = StandIns.game.servers.register("Crowded Lands", "", "198.51.100.18", 19132, "0.14", 2);
        StandIns.game.servers.setState(full, true, 2);
        int down = StandIns.game.servers.register("Quiet Lands", "", "198.51.100.19", 19132, "0.14", 10);
        assertRefused(newer, R.string.server_version_not_match_tip);
        assertRefused(full, R.string.server_is_full_tip);
        // A server that is down cannot be joined from its page at all.
        StandIns.game.servers.setState(down, false, 0);
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", down));
        // An offline server's button shows the offline text and is disabled.
        assertEquals(detail.getString(R.string.offline_txt), text(detail, R.id.server_join_btn));
        assertTrue(!detail.findViewById(R.id.server_join_btn).isEnabled());
    }

    /**
     * Opens the server's page, taps join, waits for the given refusal toast, and checks that the
     * server recorded no join.
     */
    private static void assertRefused(int sid, int tip) {
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", sid));
        detail.findViewById(R.id.server_join_btn).performClick();
        StandIns.waitFor("the refusal", 10000, () -> detail.getString(tip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.game.servers.joinsOf(sid).isEmpty());
    }

    @Test
    public void joinedServersShowTheirLiveState() {
        // The cache is a singleton that keeps servers joined in earlier tests. The loop empties
        // it, and it ends only because getJoinedServers returns the cache's own list, which
        // shrinks with each removal at index 0.
        List<ServerSimpleInfo> joined = ServerCache.getInstance().getJoinedServers();
        while (!joined.isEmpty()) {
            ServerCache.getInstance().removeJoinedServer(0);
        }
        int sid = StandIns.game.servers.register("River Town", "", "198.51.100.20", 19132, "0.14", 10);
        StandIns.game.servers.setSnapshots(sid, System.getProperty("lobby.api.url") + "/snapshots/river.jpg");
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", sid));
        detail.findViewById(R.id.server_join_btn).performClick();
        // A size of 1 then counts only this join.
        StandIns.waitFor("the join", 10000, () -> joined.size() == 1);
        // The server goes offline after the join. The joined screen updates the cached entry's
        // state, so the wait reads it from the same list, and the row then shows the offline text.
        StandIns.game.servers.setState(sid, false, 0);

        MyJoinedServerActivity mine = Robolectric.buildActivity(MyJoinedServerActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.my_recent_joined_listview);
        StandIns.waitFor("the server's state", 10000, () -> !joined.get(0).isOnline());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("River Town", ((android.widget.TextView) row.findViewById(R.id.server_name_tv)).getText().toString());
        assertEquals(mine.getString(R.string.offline_txt),
                ((android.widget.TextView) row.findViewById(R.id.server_players_tv)).getText().toString());
    }

    @Test
    public void aNetcraftServerAsksForItsAppAndSaysWhenTheDownloadServiceHasNone() {
        int sid = StandIns.game.servers.register("Netcraft World", "", "198.51.100.21", 19132, "0.14", 10);
        // Giving the server this type changes its page, as the checks below show.
        StandIns.game.servers.setServerType(sid, "netcraft");
        ServerDetailActivity detail = openDetail(new Intent().putExtra("current_server_id", sid));
        // A Netcraft server is neither collected nor rated here; joining needs its app first.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.server_collect_tv).getVisibility());
        detail.findViewById(R.id.server_join_btn).performClick();
        // The download service has no link for the server type's app, so the join ends with this
        // toast, the button stays visible, and the server records no join.
        StandIns.waitFor("the download service's answer", 10000, () -> "获取奶块下载链接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.server_join_btn).getVisibility());
        assertTrue(StandIns.game.servers.joinsOf(sid).isEmpty());
    }

    @Test
    public void theShellShowsTheServerListUnlessTheOnlineParameterClosesIt() {
        // This is the home activity of that name, not the serviceonline one used above.
        com.duowan.mcbox.mconline.ui.home.ServerOnlineActivity open =
                Robolectric.buildActivity(com.duowan.mcbox.mconline.ui.home.ServerOnlineActivity.class).setup().get();
        assertTrue(open.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof ServerListFragment);
        assertEquals(View.GONE, open.findViewById(R.id.content_lay).getVisibility());

        // Setting server_online_switch to 0 before the next activity is built makes that activity
        // skip the list and show content_lay instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
                .putString("server_online_switch", "0").commit();
        com.duowan.mcbox.mconline.ui.home.ServerOnlineActivity closed =
                Robolectric.buildActivity(com.duowan.mcbox.mconline.ui.home.ServerOnlineActivity.class).setup().get();
        assertEquals(null, closed.getSupportFragmentManager().findFragmentById(R.id.fl_main_container));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.content_lay).getVisibility());
    }
}
