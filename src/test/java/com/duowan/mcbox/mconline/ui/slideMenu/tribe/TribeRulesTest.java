/*
 * Checks rules the tribe screens enforce, under Robolectric against the StandIns servers: a
 * member's remind setting and clearing of the tribe chat, server refusals shown as toasts, a
 * report that needs a type, and which leaders an elder may remove. Setup runs through Tribes and
 * other players' sessions, and the confirm and row helpers of TribeManageTest are reused. Each
 * test uses its own user ids, because the servers are shared across the class.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.sync.TribeMemberSync;
import com.duowan.zaltalix.core.im.ImManager;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.ImServer;

/** The rules the tribe screens rest on: chat settings of a member, refusals, who may remove whom. */
@RunWith(RobolectricTestRunner.class)
public class TribeRulesTest {

    @BeforeClass
    public static void servers() throws IOException {
        // Starts the servers once for every test in the class.
        StandIns.start();
    }

    @Test
    public void aMemberSilencesAndClearsTheTribeChat() {
        Tribes.logIn(24501, "Vic");
        // Connects the IM client and waits up to 10 seconds until it reports 24501 as its user, so
        // group messages can reach the app before history is checked.
        ImManager.connectIfNeeded();
        StandIns.waitFor("the IM connection", 10000, () -> "24501".equals(RongIMClient.getInstance().getCurrentUserId()));
        TribeInfo tribe = Tribes.create("Quiet");
        String groupId = String.valueOf(tribe.getId());
        // The IM group id is the tribe id as a string; 24502 joins it and sends one message, so
        // there is history for the clear step to remove.
        ImServer.joinGroup(groupId, "24502");
        ImServer.sendToGroup("24502", groupId, TextMessage.obtain("noise"));
        TribeDetailActivity detail = TribeDetailTest.open(tribe.getId(), "Quiet");
        TextView remind = (TextView) detail.findViewById(R.id.tv_remind_setting);
        // The default remind option is entry 0 of tribe_remind; picking item 1 in the dialog must
        // switch the label to entry 1.
        assertEquals(detail.getResources().getStringArray(R.array.tribe_remind)[0], remind.getText().toString());

        detail.findViewById(R.id.rl_remind_setting).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_channels);
        // The item click passes no view, with position and id both 1.
        choices.performItemClick(null, 1, 1);
        assertEquals(detail.getResources().getStringArray(R.array.tribe_remind)[1], remind.getText().toString());

        detail.findViewById(R.id.rl_clean_record).performClick();
        TribeManageTest.confirm();
        // After the clear dialog is confirmed, asking for the latest 10 group messages must return
        // none.
        assertEquals(0, RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, groupId, 10).size());
    }

    @Test
    public void refusalsShowTheServersWordsAndAReportNeedsAReason() {
        Tribes.logIn(24511, "Wes");
        try (Players.Other xia = Tribes.other(24512, "Xia")) {
            long tribeId = Tribes.create(xia, "Guarded");
            TribeDetailActivity detail = TribeDetailTest.open(tribeId, "Guarded");
            // Xia invites Wes (inviteOf gives one boxId), and Wes accepts through the app's API,
            // so Wes is already a member when he taps join.
            xia.request("tribe.tribeHandler.inviteFriends", inviteOf(tribeId, 24511));
            TribeApiAccept.acceptInvitation();
            detail.findViewById(R.id.bt_join).performClick();
            // The server refuses a second join, and the toast must show the server's words
            // unchanged; the join button is enabled again afterwards.
            StandIns.waitFor("the refusal", 5000, () -> "已经是该部落成员".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertTrue(detail.findViewById(R.id.bt_join).isEnabled());

            ReportTribeActivity report = Robolectric.buildActivity(ReportTribeActivity.class,
                    new Intent().putExtra("tribe_id", tribeId)).setup().get();
            ((EditText) report.findViewById(R.id.et_report_detail)).setText("no reason picked");
            // Details are typed but no report type is picked, so submitting shows a toast and no
            // report reaches the server.
            report.findViewById(R.id.bt_submit).performClick();
            assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
            assertTrue(StandIns.game.tribes.reports().isEmpty());
        }
    }

    @Test
    public void anElderRemovesPlainMembersButNoOtherLeader() {
        Tribes.logIn(24521, "Yan");
        // Yan (24521) is the app user; Zed owns the tribe, and Abe and Bo join through Tribes.join
        // before Yan applies through the app.
        try (Players.Other zed = Tribes.other(24522, "Zed"); Players.Other abe = Tribes.other(24523, "Abe");
             Players.Other bo = Tribes.other(24524, "Bo")) {
            long tribeId = Tribes.create(zed, "Ranks");
            Tribes.join(abe, zed, tribeId);
            Tribes.join(bo, zed, tribeId);
            TribeApi.applyJoin(tribeId, "Yan", "").toBlocking().first();
            String id = zed.awaitPush("onTribeNotice").getAsJsonObject("data").get("id").getAsString();
            JsonObject accept = new JsonObject();
            accept.addProperty("id", id);
            accept.addProperty("accept", 1);
            zed.request("tribe.tribeHandler.handleNotice", accept);
            // Sends identity 0 for Yan and Abe, leaving Bo as the only plain member.
            for (long elder : new long[]{24521, 24523}) {
                JsonObject make = new JsonObject();
                make.addProperty("tribeId", tribeId);
                make.addProperty("boxId", elder);
                make.addProperty("identity", 0);
                zed.request("tribe.tribeHandler.setMemberIdentity", make);
            }
            // Syncs the member list before the screen opens, so the screen reflects the identity
            // changes just made.
            TribeMemberSync.sync(tribeId);

            TribeMemberMgrActivity members = Robolectric.buildActivity(TribeMemberMgrActivity.class,
                    new Intent().putExtra("tribeId", tribeId)).setup().get();
            ListView leaders = (ListView) members.findViewById(R.id.mgr_listview);
            ListView plain = (ListView) members.findViewById(R.id.player_listview);
            // Three leaders are expected (Zed, Yan and Abe), and for Yan none of their rows shows
            // a remove button.
            StandIns.waitFor("the members", 5000, () -> leaders.getAdapter() != null && leaders.getAdapter().getCount() == 3);
            for (int i = 0; i < 3; i++) {
                assertEquals(View.GONE, TribeManageTest.row(leaders, i).findViewById(R.id.remove_btn).getVisibility());
            }
            // Bo is the one row in the plain list; removing him must take him off the server
            // (identity -1) and empty the list.
            TribeManageTest.row(plain, 0).findViewById(R.id.remove_btn).performClick();
            StandIns.waitFor("Bo out", 5000, () -> StandIns.game.tribes.identityOf(tribeId, 24524) == -1);
            StandIns.waitFor("the list without Bo", 5000, () -> plain.getAdapter().getCount() == 0);
        }
    }

    private static JsonObject inviteOf(long tribeId, long boxId) {
        JsonObject invite = new JsonObject();
        invite.addProperty("tribeId", tribeId);
        // boxIds is sent as a string; here it holds a single id.
        invite.addProperty("boxIds", String.valueOf(boxId));
        return invite;
    }

    /** The app user accepts the invitation waiting among its notices. */
    private static final class TribeApiAccept {
        static void acceptInvitation() {
            // Takes the first notice the app user has and accepts it with handleNotice(id, true);
            // this relies on the invitation being the only notice waiting.
            String id = TribeApi.getTribeNotices().toBlocking().first().data.get(0).getId();
            TribeApi.handleNotice(id, true).toBlocking().first();
        }
    }
}
