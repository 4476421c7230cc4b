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
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.manager.ServerCache;
import com.duowan.zaltalix.core.callback.ConnectManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

import standin.GameCore;

/** D1: the online servers, from the list the host opens to joining one in the game. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServersTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void login() {
        Payments.awaitLogin();
        StandIns.waitFor("the connection", 10000, () -> ConnectManager.getInstance().isConnected());
        installGame("0.14.1");
    }

    static void installGame(String version) {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        game.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The server of that name as the list shows it, or null. */
    static int indexOf(ListView list, String name) {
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
        StandIns.waitFor("the server's details", 10000,
                () -> detail.findViewById(R.id.server_detail_content_rect).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void aServerOfTheListIsOpenedAndJoinedInTheGame() {
        int sid = StandIns.game.servers.register("Sky Isles", "Islands in the sky", "198.51.100.7", 19132,
                "0.14,0.15", 20, 1);
        StandIns.game.servers.setState(sid, true, 4);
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
        StandIns.waitFor("the server in the list", 10000, () -> indexOf(list, "Sky Isles") >= 0);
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
        StandIns.waitFor("the join", 10000, () -> "player".equals(GameCore.snapshot().get("mode"))
                && String.valueOf(sid).equals(GameCore.snapshot().get("joinId")));
        Map<String, String> core = GameCore.snapshot();
        assertEquals("198.51.100.7", core.get("host"));
        assertEquals("19132", core.get("port"));
        assertEquals(sid, ServerCache.getInstance().getJoinedServers().get(0).id);
        assertTrue(StandIns.game.servers.joinsOf(sid).contains(Payments.uid()));
    }
}
