/*
 * Drives the tribe-management screens under Robolectric against the StandIns servers, checking
 * each UI step against the server's state and against the pushes another player's session
 * receives. Each test logs the app in, builds tribes through Tribes, opens screens with
 * TribeDetailTest.open and TribeCreateTest.next, and polls with StandIns.waitFor because server
 * answers arrive asynchronously. The helpers confirm, row and manager are also used by
 * TribeRulesTest. Steps inside a test build on each other: the removal relies on the earlier
 * promotion, and the invitation starts from the member screen opened for the removal.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Managing a tribe: notices, elders, members and their removal, invitations, the tribe's info; leaving. */
@RunWith(RobolectricTestRunner.class)
public class TribeManageTest {

    /**
     * Runs once for the class, so every test shares the same servers; each test therefore uses its
     * own user ids (24201 and up, 24211 and up) to keep its tribes and memberships apart.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** Confirms the dialog on top (its one button, or the confirm beside Cancel). */
    static void confirm() {
        // Takes whichever dialog was created last, so this must run straight after the click that
        // shows the dialog to confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.ok_button);
        // A one-button dialog shows ok_button; otherwise the confirm is ok_button2. If neither id
        // is present, ok is null and the click throws a NullPointerException.
        if (ok == null || !ok.isShown()) {
            ok = dialog.findViewById(R.id.ok_button2);
        }
        ok.performClick();
    }

    /**
     * Builds a new row view from the adapter, passing no view to recycle, so a row's buttons can
     * be clicked without relying on the ListView's own child views.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the manage button on a tribe's detail page and takes the activity that the click
     * starts, built as a TribeManagerActivity.
     */
    static TribeManagerActivity manager(Activity detail) {
        detail.findViewById(R.id.tribe_mgr_btn).performClick();
        TribeManagerActivity manager = TribeCreateTest.next(detail, TribeManagerActivity.class);
        return manager;
    }

    @Test
    public void theChiefAcceptsAnApplicantMakesAnElderEditsTheTribeAndRemovesTheMember() {
        // Gil (24201) is the app user and becomes chief of the tribe he creates; seedLabels writes
        // the tribe types and tags to preferences before any screen opens.
        Tribes.logIn(24201, "Gil");
        Tribes.seedLabels();
        // Fay comes from Players.other rather than Tribes.other, so no avatar is registered for
        // her; try-with-resources closes her session when the test ends.
        try (Players.Other fay = Players.other(24202, "Fay")) { // Fay has no avatar
            TribeInfo tribe = Tribes.create("Crafters");
            // Fay applies over her own session, so her application is already among the tribe's
            // notices when the manager screen opens.
            fay.request("tribe.tribeHandler.applyJoinTribe", "tribeId", tribe.getId());

            TribeDetailActivity detail = TribeDetailTest.open(tribe.getId(), "Crafters");
            assertEquals(View.VISIBLE, detail.findViewById(R.id.tribe_mgr_btn).getVisibility());
            TribeManagerActivity manager = manager(detail);
            assertEquals("Crafters", ((TextView) manager.findViewById(R.id.tribe_name_tv)).getText().toString());

            // The application, among the tribe's notices: accepted.
            manager.findViewById(R.id.tribe_apply_btn).performClick();
            SingleTribeNoticeActivity notices = TribeCreateTest.next(manager, SingleTribeNoticeActivity.class);
            ListView noticeList = (ListView) notices.findViewById(R.id.notice_list);
            // The notice list loads asynchronously; the wait allows up to 5 seconds for exactly
            // one row, Fay's application.
            StandIns.waitFor("the application", 5000, () -> noticeList.getAdapter().getCount() == 1);
            row(noticeList, 0).findViewById(R.id.btn_accept).performClick();
            // After the accept click, the server must report identity 1 for Fay; the wait label
            // reads this as Fay being in the tribe.
            StandIns.waitFor("Fay in the tribe", 5000, () -> StandIns.game.tribes.identityOf(tribe.getId(), 24202) == 1);
            // Blocks until Fay's session receives its next onTribeNotice push; the acceptance must
            // reach her with type 3 and status 1.
            JsonObject joined = fay.awaitPush("onTribeNotice").getAsJsonObject("data");
            assertEquals(3, joined.get("type").getAsInt());
            assertEquals(1, joined.get("status").getAsInt());

            // Fay becomes an elder.
            manager.findViewById(R.id.tribe_elders_btn).performClick();
            SetTribeMgrActivity elders = TribeCreateTest.next(manager, SetTribeMgrActivity.class);
            ListView plain = (ListView) elders.findViewById(R.id.player_listview);
            // The adapter stays null until the member list arrives, so it is checked before its
            // count; the one plain member expected is Fay.
            StandIns.waitFor("the plain members", 5000, () -> plain.getAdapter() != null && plain.getAdapter().getCount() == 1);
            row(plain, 0).findViewById(R.id.advance_btn).performClick();
            // Promoting Fay empties the plain list; the server then reports identity 2 for her,
            // and the leader list holds two entries, Gil and Fay.
            StandIns.waitFor("the new elder", 5000, () -> plain.getAdapter().getCount() == 0);
            assertEquals(2, StandIns.game.tribes.identityOf(tribe.getId(), 24202));
            assertEquals(2, ((ListView) elders.findViewById(R.id.mgr_listview)).getAdapter().getCount());
            // A newly opened detail page must show the new elder in rl_manage1, and her nickname
            // is found there through the tag manager_name.
            View elder = TribeDetailTest.open(tribe.getId(), "Crafters").findViewById(R.id.rl_manage1);
            StandIns.waitFor("the elder on the tribe's page", 5000, () -> elder.getVisibility() == View.VISIBLE);
            assertEquals("Fay", ((TextView) elder.findViewWithTag("manager_name")).getText().toString());

            // Only checks that the settings button starts TribeSettingActivity; the started screen
            // is not used afterwards.
            manager.findViewById(R.id.tribe_setting_btn).performClick();
            TribeCreateTest.next(manager, TribeSettingActivity.class);

            // The tribe's name, through the name dialog.
            manager.findViewById(R.id.tribe_modify_btn).performClick();
            TribeModifyActivity modify = TribeCreateTest.next(manager, TribeModifyActivity.class);
            // Waits until the modify screen shows the current name, so the edit begins from the
            // info the server returned.
            StandIns.waitFor("the tribe's info", 5000, () -> "Crafters".equals(((TextView) modify.findViewById(R.id.tribe_name_tv)).getText().toString()));
            // Tapping the name field opens an input dialog; the new name is typed there and
            // confirmed with its ok_button before the screen's own confirm.
            modify.findViewById(R.id.tribe_name_edv).performClick();
            Dialog nameDialog = ShadowDialog.getLatestDialog();
            ((EditText) nameDialog.findViewById(R.id.input_ev)).setText("Master Crafters");
            nameDialog.findViewById(R.id.ok_button).performClick();
            modify.findViewById(R.id.confirm_btn).performClick();
            // The modify screen finishes once the save completes; the new name is then read back
            // twice, from the server over Fay's session and from the app's local TribeDatabase.
            StandIns.waitFor("the tribe's new name", 5000, () -> modify.isFinishing());
            JsonObject group = fay.request("tribe.tribeHandler.getTribeBaseInfo", "tribeId", tribe.getId()).getAsJsonObject("group");
            assertEquals("Master Crafters", group.get("name").getAsString());
            assertEquals("Master Crafters", TribeDatabase.getInstance().getTribe(tribe.getId()).getName());

            // The chief removes Fay, who hears it.
            manager.findViewById(R.id.tribe_member_mgr_btn).performClick();
            TribeMemberMgrActivity members = TribeCreateTest.next(manager, TribeMemberMgrActivity.class);
            ListView leaders = (ListView) members.findViewById(R.id.mgr_listview);
            // Two leaders are expected, Gil and Fay; the test takes row 1 to be Fay's.
            StandIns.waitFor("the leaders", 5000, () -> leaders.getAdapter() != null && leaders.getAdapter().getCount() == 2);
            row(leaders, 1).findViewById(R.id.remove_btn).performClick();
            StandIns.waitFor("Fay out", 5000, () -> leaders.getAdapter().getCount() == 1);
            // Identity -1 from the server marks Fay as out of the tribe; her session must then
            // receive a notice of type 4.
            assertEquals(-1, StandIns.game.tribes.identityOf(tribe.getId(), 24202));
            JsonObject removed = fay.awaitPush("onTribeNotice").getAsJsonObject("data");
            assertEquals(4, removed.get("type").getAsInt());

            // Inviting a friend from the member screen.
            try (Players.Other hal = Tribes.other(24203, "Hal")) {
                Tribes.befriend(hal);
                members.findViewById(R.id.invite_btn).performClick();
                TribeInviteFriendActivity invite = TribeCreateTest.next(members, TribeInviteFriendActivity.class);
                ListView friends = (ListView) invite.findViewById(R.id.player_listview);
                StandIns.waitFor("the friends to invite", 5000, () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
                // Clicking Hal's row selects him; invite_btn then sends the invitation, which must
                // reach Hal as an onTribeNotice of type 2.
                row(friends, 0).performClick();
                invite.findViewById(R.id.invite_btn).performClick();
                assertEquals(2, hal.awaitPush("onTribeNotice").getAsJsonObject("data").get("type").getAsInt());
            }
        }
    }

    @Test
    public void anElderRemovedWhileManagingGoesHomeAndAChiefWhoDisbandsToo() {
        // Ivo (24211) is the app user; Joy creates Riders over her own session and is its owner.
        Tribes.logIn(24211, "Ivo");
        try (Players.Other joy = Tribes.other(24212, "Joy")) {
            long tribeId = Tribes.create(joy, "Riders");
            // Ivo applies through the app's API, blocking for the first answer, so the application
            // exists before Joy waits for its push.
            TribeApi.applyJoin(tribeId, "Ivo", "").toBlocking().first();
            JsonObject accept = new JsonObject();
            // handleNotice needs the id of the notice Joy was pushed; accept 1 accepts the
            // application.
            accept.addProperty("id", joy.awaitPush("onTribeNotice").getAsJsonObject("data").get("id").getAsString());
            accept.addProperty("accept", 1);
            joy.request("tribe.tribeHandler.handleNotice", accept);
            JsonObject elder = new JsonObject();
            elder.addProperty("tribeId", tribeId);
            elder.addProperty("boxId", 24211);
            // The same JSON object is sent to setMemberIdentity here and later to removeMember,
            // since both name the tribe and the member through tribeId and boxId.
            elder.addProperty("identity", 0);
            joy.request("tribe.tribeHandler.setMemberIdentity", elder);
            // Waits until the app's local tribe store lists Ivo as a member, so the detail page
            // opens on a tribe the app knows it belongs to.
            StandIns.waitFor("the tribe in the app's tribes", 5000, () -> TribeDatabase.isMember(tribeId));

            TribeManagerActivity manager = manager(TribeDetailTest.open(tribeId, "Riders"));
            // Ivo is not the chief here, and the elders button is hidden from him.
            assertEquals(View.GONE, manager.findViewById(R.id.tribe_elders_btn).getVisibility());
            joy.request("tribe.tribeHandler.removeMember", elder);
            // Joy removes Ivo while his manager screen is open; the app must show a dialog, and
            // its local membership is already gone before that dialog is confirmed.
            StandIns.waitFor("the notice of the removal", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(TribeDatabase.isMember(tribeId));
            confirm();
            // Confirming the removal dialog sends the app back to MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        }

        // Second case: Ivo creates his own tribe, so the detail page's exit button reads as
        // disband.
        TribeInfo own = Tribes.create("Loners");
        TribeDetailActivity detail = TribeDetailTest.open(own.getId(), "Loners");
        assertEquals(detail.getString(R.string.disbandTribe), ((TextView) detail.findViewById(R.id.bt_exit_tribe)).getText().toString());
        detail.findViewById(R.id.bt_exit_tribe).performClick();
        confirm();
        // After the confirmation, the detail page finishes and starts MainActivity; the tribe is
        // gone from the local store and the server reports identity -1 for Ivo.
        StandIns.waitFor("the tribe disbanded", 5000, () -> detail.isFinishing());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(TribeDatabase.getInstance().getTribe(own.getId()));
        assertEquals(-1, StandIns.game.tribes.identityOf(own.getId(), 24211));
    }
}
