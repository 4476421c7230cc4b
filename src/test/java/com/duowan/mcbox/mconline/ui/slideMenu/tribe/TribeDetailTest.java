/*
 * Exercises the tribe detail screen against the servers StandIns starts. One test follows a player
 * viewing a tribe as a visitor, applying, being accepted by the chief over the game server, and
 * then, as a member, seeing the member list and reporting the tribe. The same test checks that the
 * reminder row is hidden while the IM client instance is absent. A second test checks the tribe
 * intro pager. Players.other supplies the chief's own connection, TribeDatabase shows the app's
 * membership, and open builds a detail screen and waits until both the tribe's name and its member
 * count are shown.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.TribeGuideActivity;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

/** A tribe's detail: what a visitor sees, joining, the member list, reporting; the intro. */
@RunWith(RobolectricTestRunner.class)
public class TribeDetailTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Passes the tribe id and name as the extras groupId and tribeName_1024; the same name is what
     * the wait compares against the shown title.
     */
    static TribeDetailActivity open(long tribeId, String name) {
        Intent intent = new Intent().putExtra("groupId", tribeId).putExtra("tribeName_1024", name);
        TribeDetailActivity detail = Robolectric.buildActivity(TribeDetailActivity.class, intent).setup().get();
        // A non-empty member count is awaited as well as the name, since the name alone could come
        // straight from the intent rather than from the server's detail.
        StandIns.waitFor("the tribe " + name, 5000,
                () -> name.equals(((TextView) detail.findViewById(R.id.tv_tribe_name)).getText().toString())
                        && !((TextView) detail.findViewById(R.id.tv_member_count)).getText().toString().isEmpty());
        return detail;
    }

    @Test
    public void aPlayerAppliesIsAcceptedSeesTheMembersAndReportsTheTribe() throws Exception {
        Players.logInApp(24102, "Dan"); // Dan has no avatar
        try (Players.Other eve = Players.other(24101, "Eve")) { // and Eve, the chief, has none either
            // Eve creates the tribe, so Dan, the app's user, starts out as a visitor to it.
            long tribeId = Tribes.create(eve, "Miners");
            TribeDetailActivity detail = open(tribeId, "Miners");
            assertEquals("intro of Miners", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
            assertEquals("Eve", ((TextView) detail.findViewById(R.id.master_name)).getText().toString());
            // A visitor gets the join row and no exit button.
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_join).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.bt_exit_tribe).getVisibility());

            detail.findViewById(R.id.bt_join).performClick();
            // The join button turning disabled is taken as the sign that the application went out.
            StandIns.waitFor("the application sent", 5000, () -> !detail.findViewById(R.id.bt_join).isEnabled());
            // Blocks until Eve's connection gets the onTribeNotice push; type 1 and fromBoxId
            // 24102 match it to Dan's application.
            JsonObject application = eve.awaitPush("onTribeNotice").getAsJsonObject("data");
            assertEquals(1, application.get("type").getAsInt());
            assertEquals(24102, application.get("fromBoxId").getAsLong());
            JsonObject accept = new JsonObject();
            // The notice's own id is sent back with accept set to 1 to accept the application.
            accept.addProperty("id", application.get("id").getAsString());
            accept.addProperty("accept", 1);
            eve.request("tribe.tribeHandler.handleNotice", accept);
            // The game server must now record identity 1 for Dan in this tribe.
            assertEquals(1, StandIns.game.tribes.identityOf(tribeId, 24102));
            // The app hears it joined and loads its tribes.
            StandIns.waitFor("the tribe in the app's tribes", 5000, () -> TribeDatabase.isMember(tribeId));

            // As a member: the local tribe and its members; the member list.
            TribeDetailActivity member = open(tribeId, "Miners");
            // A new detail screen is opened because the first one was built while Dan was still a
            // visitor.
            StandIns.waitFor("the members", 5000, () -> member.findViewById(R.id.rl_members).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, member.findViewById(R.id.ll_join).getVisibility());
            assertEquals(View.VISIBLE, member.findViewById(R.id.bt_exit_tribe).getVisibility());
            assertEquals(View.VISIBLE, member.findViewById(R.id.rl_remind_setting).getVisibility());
            // Without the IM client the reminder setting, which needs it, is not offered.
            Field im = RongIM.class.getDeclaredField("instance");
            im.setAccessible(true);
            Object client = im.get(null);
            im.set(null, null);
            try {
                TribeDetailActivity noIm = open(tribeId, "Miners");
                StandIns.waitFor("the members", 5000, () -> noIm.findViewById(R.id.rl_members).getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, noIm.findViewById(R.id.rl_remind_setting).getVisibility());
            } finally {
                im.set(null, client);
            }
            member.findViewById(R.id.rl_members).performClick();
            TribeAllMembersActivity all = TribeCreateTest.next(member, TribeAllMembersActivity.class);
            ListView members = (ListView) all.findViewById(R.id.lv_members);
            // A count of 2 means Dan and Eve; Eve, the chief, must be listed first and have the
            // identity icon shown.
            StandIns.waitFor("the member list", 5000, () -> members.getAdapter().getCount() == 2);
            View first = members.getAdapter().getView(0, null, members);
            assertEquals("Eve", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.iv_identity).getVisibility());

            // A report of the tribe, with a reason and details.
            member.findViewById(R.id.rl_report_tribe).performClick();
            ReportTribeActivity report = TribeCreateTest.next(member, ReportTribeActivity.class);
            // Picks the reason at index 1 of the grid; the assertion below looks up the same index
            // in the reason string array.
            TribeCreateTest.click((GridView) report.findViewById(R.id.gv_report_reason), 1);
            ((EditText) report.findViewById(R.id.et_report_detail)).setText("rude words");
            report.findViewById(R.id.bt_submit).performClick();
            // The server keeps each report as tribe id, reason text and details joined by colons,
            // so tribe 5 with reason text R gives "5:R:rude words".
            StandIns.waitFor("the report", 5000, () -> !StandIns.game.tribes.reports().isEmpty());
            assertEquals(Collections.singletonList(tribeId + ":" + report.getResources()
                    .getStringArray(R.array.default_report_tribe_reason)[1] + ":rude words"), StandIns.game.tribes.reports());
        }
    }

    @Test
    public void theIntroEndsWithTheWayToTheTribes() {
        TribeGuideActivity guide = Robolectric.buildActivity(TribeGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Goes to the last of the three pages, the one the enter button is clicked on.
        pager.setCurrentItem(2);
        guide.findViewById(R.id.enter_btn).performClick();
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // goToTribe is read with a default of 0, so an intent without the extra fails this
        // assertion.
        assertEquals(1, home.getIntExtra("goToTribe", 0));
        assertTrue(guide.isFinishing());
    }
}
