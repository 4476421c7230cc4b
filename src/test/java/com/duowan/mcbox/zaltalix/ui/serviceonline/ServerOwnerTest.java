/*
 * Drives the server owner's path through the app under Robolectric, against services that
 * StandIns.start brings up once for the class. logInOwner and openManager reach the owner's
 * screens the way a user does, through the search button's popup menu on the online list. The main
 * test fills the three-step ApplyServerActivity form, submits it, has the application approved,
 * and then checks the search results and the manager screen. The other tests cover keeping the
 * form through a rotation and an owner without certification. ApplyServerInfoManager is a
 * singleton shared by every test, and the tests that set its fields directly call release on it
 * when they finish.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailFragment;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerOnlineActivity;
import com.duowan.mcbox.zaltalix.LobbyLogin;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A server owner applies for a server, which the online list shows once approved. */
@RunWith(RobolectricTestRunner.class)
public class ServerOwnerTest {

    /**
     * Runs once for the class, so all tests share one set of started services and the accounts
     * registered in them.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void tags() {
        // Each test starts from the same tag and version maps. The main test relies on them:
        // checking row 1 of the tag picker shows Minigames and stores tag id 82, and checking row
        // 0 of the version picker gives a server whose version is 0.14.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
                .putString("server_tags", "{\"81\":\"Survival\",\"82\":\"Minigames\"}")
                .putString("server_versions", "{\"1\":\"0.14\",\"2\":\"0.15\"}").commit();
    }

    /** The owner logs in with an account: a visitor is sent to the login instead. */
    private static void logInOwner(String name) {
        // The menu entry is clicked while no one is logged in, and the app answers by starting
        // LoginActivity. The account is registered only after that, with the password nether. The
        // test then waits up to 10 s for the login screen to finish before LobbyLogin connects the
        // session.
        Payments.awaitLogin();
        ServerOnlineActivity online = Robolectric.buildActivity(ServerOnlineActivity.class).setup().get();
        online.findViewById(com.duowan.mcbox.mconline.R.id.search_btn).performClick();
        // The search button opens a popup menu, and the application's latest popup window is that
        // menu.
        org.robolectric.Shadows.shadowOf(online.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.duowan.mcbox.mconline.R.id.server_manager_btn).performClick();
        awaitStarted(online, com.duowan.mcbox.zaltalix.ui.user.LoginActivity.class);
        StandIns.udb.register(name, "nether");
        com.duowan.mcbox.zaltalix.ui.user.LoginActivity login = Robolectric.buildActivity(
                com.duowan.mcbox.zaltalix.ui.user.LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.account_edit, name);
        type(login.getWindow().getDecorView(), R.id.password_edit, "nether");
        login.findViewById(R.id.account_login_btn).performClick();
        StandIns.waitFor("the account login", 10000, login::isFinishing);
        LobbyLogin.connectAsSession();
    }

    /**
     * Builds MyServerManagerActivity from the intent the online list actually started, so any
     * extras the list adds reach the manager. It returns only once the progress bar is GONE,
     * meaning the owner's state has loaded, and it waits up to 10 s for that.
     */
    private static MyServerManagerActivity openManager() {
        ServerOnlineActivity online = Robolectric.buildActivity(ServerOnlineActivity.class).setup().get();
        online.findViewById(com.duowan.mcbox.mconline.R.id.search_btn).performClick();
        View menu = org.robolectric.Shadows.shadowOf(online.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(com.duowan.mcbox.mconline.R.id.server_manager_btn).performClick();
        MyServerManagerActivity manager = Robolectric.buildActivity(MyServerManagerActivity.class,
                awaitStarted(online, MyServerManagerActivity.class)).setup().get();
        StandIns.waitFor("the owner's state", 10000,
                () -> manager.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return manager;
    }

    /**
     * Clicking a picker field opens a dialog with a list. The row is a zero-based position in that
     * list, and it is checked and confirmed with the dialog's OK button.
     */
    private static void pick(View field, int row) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.tag_select_list)).setItemChecked(row, true);
        dialog.findViewById(R.id.tag_select_ok_btn).performClick();
    }

    /**
     * Sets the field's text directly, with no key events and no focus change.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void aRecreatedApplicationKeepsItsStepsAndMovesBetweenThem() {
        Payments.awaitLogin();
        // The form is set up without logging in an owner; only Payments' login is awaited.
        ActivityController<ApplyServerActivity> controller = Robolectric.buildActivity(ApplyServerActivity.class).setup();
        type(controller.get().getSupportFragmentManager().getFragments().get(0).getView(), R.id.server_name_edit, "Kept Realm");
        // The name is also written on the singleton, so the check after recreate shows that the
        // form survives independently of the restored field.
        com.duowan.zaltalix.core.model.ApplyServerInfoManager.getInstance().name = "Kept Realm";
        // Turned, as the screen is by a rotation: the step comes back once, with what was typed,
        // and the form keeps what the steps took.
        controller.recreate();
        assertEquals("Kept Realm", com.duowan.zaltalix.core.model.ApplyServerInfoManager.getInstance().name);
        ApplyServerActivity apply = controller.get();
        List<Fragment> steps = new ArrayList<>(apply.getSupportFragmentManager().getFragments());
        // getFragments can hold null slots, so they are removed before the fragments are counted;
        // exactly one step must come back, not a duplicate.
        steps.removeAll(Collections.singleton(null));
        assertEquals(1, steps.size());
        assertEquals("Kept Realm", ((EditText) steps.get(0).getView().findViewById(R.id.server_name_edit)).getText().toString());
        apply.showFragment(1);
        // Fragment transactions are committed later, so running the pending ones makes the hidden
        // state of step one visible at once.
        apply.getSupportFragmentManager().executePendingTransactions();
        assertTrue(steps.get(0).isHidden());
        // Clears the singleton so the kept name does not carry into later tests.
        com.duowan.zaltalix.core.model.ApplyServerInfoManager.getInstance().release();
    }

    @Test
    public void aCertifiedOwnerAppliesForAServerInThreeStepsAndItGoesOnlineWhenApproved() throws IOException {
        logInOwner("realm_owner");
        long uid = Payments.uid();
        // Certification is approved before the manager opens, which is why the commit layer is
        // expected to be VISIBLE.
        StandIns.api.owners.approveCertification(uid);
        MyServerManagerActivity manager = openManager();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.commit_server_layer).getVisibility());
        manager.findViewById(R.id.commit_server_btn).performClick();
        ApplyServerActivity apply = Robolectric.buildActivity(ApplyServerActivity.class,
                awaitStarted(manager, ApplyServerActivity.class)).setup().get();

        View one = apply.getSupportFragmentManager().getFragments().get(0).getView();
        type(one, R.id.server_name_edit, "Owner's Realm");
        type(one, R.id.server_addr_edit, "198.51.100.30");
        type(one, R.id.port_edit, "19132");
        one.findViewById(R.id.next_step_btn).performClick();
        // Step one refuses to move on until it has a picture and shows the picture tip instead.
        assertEquals(apply.getString(R.string.server_image_tip), ShadowToast.getTextOfLatestToast());
        // A picture: picked, cropped into the app's images, uploaded.
        one.findViewById(R.id.imageview1).performClick();
        // Clicking the image starts a picker for a result. Answering it with a content Uri makes
        // the activity start a crop request, whose output extra names the file the crop is meant
        // to write.
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        Intent crop = shadowOf(apply).getNextStartedActivityForResult().intent;
        File picture = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // With storage mounted, the test writes that file itself and then answers the crop with
        // RESULT_OK and no data, as a crop tool would. The upload then appears in the bs2 bucket
        // mconlinepicture under the file's name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "the server's picture".getBytes());
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, null);
        StandIns.waitFor("the picture upload", 10000, () -> StandIns.api.overlay().bs2File("mconlinepicture", picture.getName()) != null);
        one.findViewById(R.id.next_step_btn).performClick();
        // The next missing field is the player limit, so the form checks its fields one at a time,
        // in order.
        assertEquals(apply.getString(R.string.server_max_player_tip), ShadowToast.getTextOfLatestToast());
        type(one, R.id.max_player_edit, "30");
        pick(one.findViewById(R.id.game_ver_textview), 0);
        pick(one.findViewById(R.id.tag_textview), 1);
        assertEquals("Minigames", ((TextView) one.findViewById(R.id.tag_textview)).getText().toString());
        one.findViewById(R.id.next_step_btn).performClick();
        // Idling the main looper runs the switch to step two before fragment index 1 is read;
        // without it, that view would not exist yet.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View two = apply.getSupportFragmentManager().getFragments().get(1).getView();
        type(two, R.id.desc_edit, "Minigames every night");
        type(two, R.id.auth_name_edit, "Owner");
        type(two, R.id.contract_edit, "owner@example.org");
        type(two, R.id.qq_group_edit, "12345");
        two.findViewById(R.id.next_step_btn).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View three = apply.getSupportFragmentManager().getFragments().get(2).getView();
        three.findViewById(R.id.confirm_btn).performClick();
        StandIns.waitFor("the application", 10000, apply::isFinishing);

        // latestApplication gives 0 when the owner has no application, so a nonzero id shows that
        // confirming step three submitted the form.
        int applyId = StandIns.api.owners.latestApplication(uid);
        assertNotEquals(0, applyId);
        // Approval adds the server to the game's server list and returns its id, which the search
        // must then report.
        int sid = StandIns.api.owners.approveApplication(applyId, StandIns.game.servers);
        List<ServerSimpleInfo> found = ServerApi3.searchServers("Owner's Realm", 0).toBlocking().single().servers;
        assertEquals(1, found.size());
        assertEquals(sid, found.get(0).id);
        assertEquals("0.14", found.get(0).gameVer);
        assertEquals(1, found.get(0).certified);
        assertEquals(82, (int) found.get(0).tagIds.get(0));
        // The snapshot is the bs2.download.url property joined with a slash to the uploaded file's
        // name.
        assertEquals(System.getProperty("bs2.download.url") + "/" + picture.getName(), found.get(0).snapshots);

        // Once the owner has a server, the manager hides the commit layer and shows that server in
        // a ServerDetailFragment.
        MyServerManagerActivity again = openManager();
        assertEquals(View.GONE, again.findViewById(R.id.commit_server_layer).getVisibility());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof ServerDetailFragment);
        assertEquals("Owner's Realm", text(again, com.duowan.mcbox.mconline.R.id.server_title_tv));

        // Without the certification the owner's servers are listed, and one opens its edit screen.
        StandIns.api.owners.refuseCertification(uid);
        // With certification refused, the manager lists the owner's servers, and clicking the
        // first row opens ServerInfoEditActivity filled with that server's name.
        MyServerManagerActivity listed = openManager();
        ((ViewGroup) listed.findViewById(R.id.server_manage_list)).getChildAt(0).performClick();
        ServerInfoEditActivity edit = Robolectric.buildActivity(ServerInfoEditActivity.class,
                awaitStarted(listed, ServerInfoEditActivity.class)).setup().get();
        assertEquals("Owner's Realm", text(edit, R.id.server_name_edit));
    }

    @Test
    public void anOwnerWhoIsNotCertifiedSeesTheServersAndMayNotApply() {
        logInOwner("new_owner");
        MyServerManagerActivity manager = openManager();
        assertEquals(View.GONE, manager.findViewById(R.id.commit_server_layer).getVisibility());
        // Without certification the manager hides the commit layer and shows
        // ServerManagerFragment.
        assertTrue(manager.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof ServerManagerFragment);
        // The owner routes refuse an application before the certification.
        com.duowan.zaltalix.core.model.ApplyServerInfoManager form = com.duowan.zaltalix.core.model.ApplyServerInfoManager.getInstance();
        // The request carries the logged-in owner's own token, so the 501 answers this account's
        // application.
        form.token = com.duowan.mconline.core.account.AccountManager.getInstance().getToken();
        form.name = "Too early";
        form.host = "198.51.100.31";
        assertEquals(501, com.duowan.mconline.core.retrofit.ServerManageApi.applyServer(form).toBlocking().single().getCode());
        form.release();
    }
}
