/*
 * Reports game results through ServerApi2.reportTinyGameResult and reads them back on three
 * leaderboard screens, each built under Robolectric after the reports. Players.other creates the
 * named accounts the boards show. The player logged in with logInApp is the one the my-rank fields
 * describe. row renders a list row fresh from the adapter to read one of its text views. Every
 * board loads asynchronously, so each read first waits on a count or a text.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.tinygame.AssassinRankActivity;
import com.duowan.mcbox.mconline.ui.tinygame.SanGuoRankActivity;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.zaltalix.ui.tinygame.RedBlueRankListActivity;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.UserSimple;

import com.zaltalix.voicechat.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The leaderboards rank the runs that the games report, on the game-logic and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameRankTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** Reports one run of a game, as the overlay hands its result to the lobby process. */
    private static void report(int type, String rows) {
        // start and end are fixed at 1 and 2, so only the rows differ between reports; the call
        // blocks until the server answers.
        ServerApi2.reportTinyGameResult("{\"start\":1,\"end\":2,\"type\":" + type + ",\"data\":[" + rows + "]}")
                .toBlocking().single();
    }

    private static String row(XListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        View view = adapter.getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theAssassinBoardRanksTheKillsOfEveryRun() {
        Players.other(62001, "Dan").close();
        Players.other(62002, "Eve").close();
        Players.logInApp(62003, "Fay");
        report(17, "{\"uid\":62001,\"kill\":3,\"combo\":1},{\"uid\":62002,\"kill\":5,\"combo\":2},{\"uid\":62003,\"kill\":1}");
        // Second run: Dan 4 kills and Fay 2, while Eve plays only once.
        report(17, "{\"uid\":62001,\"kill\":4,\"combo\":1},{\"uid\":62003,\"kill\":2}");

        AssassinRankActivity board = Robolectric.buildActivity(AssassinRankActivity.class).setup().get();
        XListView list = (XListView) board.findViewById(R.id.lv_rank_list);
        StandIns.waitFor("the board", 10000, () -> list.getAdapter().getCount() >= 4);
        // The header row comes first; Dan has 7 kills over two runs, Eve 5 in one, Fay 3.
        assertEquals("Dan", row(list, 1, R.id.tv_name));
        assertEquals("7", row(list, 1, R.id.tv_point));
        // This column holds Dan's best single run, 4, not his total of 7.
        assertEquals("4", row(list, 1, R.id.tv_most_used));
        assertEquals("Eve", row(list, 2, R.id.tv_name));
        assertEquals("Fay", row(list, 3, R.id.tv_name));
        // Fay's 1 + 2 kills make 3, third behind Dan and Eve.
        StandIns.waitFor("my rank", 10000, () -> text(board, R.id.tv_my_battle_score).equals("3"));
        assertEquals("单局击杀数:2 | 排名:3", text(board, R.id.tv_my_main_info));
    }

    @Test
    public void theRedBlueBoardOverHttpRanksByWins() {
        Players.other(62011, "Gus").close();
        Players.logInApp(62012, "Hal");
        // Every account has a picture: the board's header shows the player's own.
        UserSimple user = UserSession.getInstance().getUserInfo();
        // Points the avatar at the server under lobby.api.url, so the header's picture is fetched
        // from there.
        user.setAvatarUrl(System.getProperty("lobby.api.url") + "/avatar/62012.png");
        UserSession.getInstance().setUserInfo(user);
        report(12, "{\"uid\":62011,\"win\":1},{\"uid\":62012,\"win\":0}");
        report(12, "{\"uid\":62011,\"win\":0},{\"uid\":62012,\"win\":1}");
        // Over the three runs Gus wins 2 and Hal 1.
        report(12, "{\"uid\":62011,\"win\":1},{\"uid\":62012,\"win\":0}");

        RedBlueRankListActivity board = Robolectric.buildActivity(RedBlueRankListActivity.class).setup().get();
        XListView list = (XListView) board.findViewById(R.id.lv_rank_list);
        StandIns.waitFor("the board", 10000, () -> list.getAdapter().getCount() >= 3);
        assertEquals("Gus", row(list, 1, R.id.tv_name));
        // 2 wins in 3 games is 66.67%, rounded to two decimals.
        assertEquals("66.67%", row(list, 1, R.id.tv_win_rate));
        StandIns.waitFor("my rank", 10000, () -> text(board, R.id.tv_matches).equals("2"));
        // Hal's rate is 1 win in 3 games, 33.33%.
        assertEquals(board.getString(R.string.my_rank_detail, "3", "33.33%"), text(board, R.id.tv_rank));
    }

    @Test
    public void theThreeKingdomsBoardAddsUpEachKingdomsKills() {
        Players.logInApp(62021, "Ivy");
        // Wei kills add up over runs, 2 + 1 = 3. Uid 62022 was never logged in, yet counts for Wu
        // with 6, and Shu, missing from every report, shows 0.
        report(18, "{\"uid\":62021,\"kill\":2,\"camp\":\"魏国\",\"score\":20},{\"uid\":62022,\"kill\":6,\"camp\":\"吴国\",\"score\":30}");
        report(18, "{\"uid\":62021,\"kill\":1,\"camp\":\"魏国\",\"score\":10}");

        SanGuoRankActivity board = Robolectric.buildActivity(SanGuoRankActivity.class).setup().get();
        StandIns.waitFor("the kingdoms", 10000, () -> text(board, R.id.kill_count_wei_tv).equals("3"));
        assertEquals("6", text(board, R.id.kill_count_wu_tv));
        assertEquals("0", text(board, R.id.kill_count_shu_tv));
    }
}
