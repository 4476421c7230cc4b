/*
 * Robolectric tests cover another player's profile pages, the app user's own page and profile
 * editor, and the medal wall, against servers that StandIns starts once per class. befriend builds
 * a friendship in one step: the other player applies over its connection, and the app user accepts
 * through ServerApi. Each test then acts on the screen and waits with StandIns.waitFor until the
 * screen and the server agree. It reuses friendsOf and confirmLatestDialog from FriendsTest.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.user.MedalActivity;
import com.duowan.mcbox.mconline.ui.user.MyGameRecordActivity;
import com.duowan.mcbox.mconline.ui.user.MyInfoDetailActivity;
import com.duowan.mcbox.mconline.ui.user.MyInfoPageActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoDetailActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Another player's profile, the user's own and the medal wall. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** The other player asks to be the app user's friend and the app user accepts. */
    static void befriend(Players.Other other) {
        // The other player applies to the app user's current id, so a user must already be logged
        // in.
        other.request("relation.relationHandler.applyFriend", "playerId", AccountManager.getInstance().getUserId());
        // toBlocking().first() waits until the acceptance reply arrives, so the server has
        // recorded the friendship before the friend-list flag is set. The 1 matches the accept
        // value used in FriendsTest.
        ServerApi.handleFriendApply((int) other.uid, 1, 0).toBlocking().first();
        FriendManager.getInstance().setFriendListChanged(true);
        // Fails after 5 s if FriendManager never lists the other player as a friend.
        StandIns.waitFor("the new friend", 5000, () -> FriendManager.isFriend((int) other.uid));
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFriendsProfileKeepsARemarkAndDeletesTheFriend() {
        Players.logInApp(22001, "Gail");
        try (Players.Other finn = Players.other(22002, "Finn")) {
            befriend(finn);
            Intent open = new Intent().putExtra("user_box_id", 22002);
            UserInfoPageActivity page = Robolectric.buildActivity(UserInfoPageActivity.class,
                    open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoPageActivity.class)).setup().get();
            StandIns.waitFor("Finn's profile", 5000, () -> text(page, R.id.user_name_tv).equals("Finn"));
            // Finn has hosted no room: the count shows the server's count.
            StandIns.waitFor("Finn's game data", 5000, () -> text(page, R.id.open_count_tv).length() > 0);
            // The count must be non-empty before its exact text can be compared.
            assertEquals("0次", text(page, R.id.open_count_tv));
            assertEquals(View.VISIBLE, page.findViewById(R.id.remark_ll).getVisibility());
            // Finn is already a friend, so the remark row shows and the add button is hidden.
            assertEquals(View.GONE, page.findViewById(R.id.add_friend_btn).getVisibility());

            page.findViewById(R.id.remark_ll).performClick();
            android.app.Dialog remark = ShadowDialog.getLatestDialog();
            ((EditText) remark.findViewById(R.id.remark_edit)).setText("Old pal");
            remark.findViewById(R.id.remark_confirm_btn).performClick();
            // endsWith allows a label before the remark.
            StandIns.waitFor("the remark", 5000, () -> text(page, R.id.remark).endsWith("Old pal"));
            // The server keeps it: a reloaded friend list still has it.
            FriendManager.getInstance().requestFriends(null, null);
            StandIns.waitFor("the reloaded remark", 5000, () -> "Old pal".equals(FriendManager.getFriend(22002).getRemark()));

            page.findViewById(R.id.delete_friend_menu).performClick();
            // The menu opens a popup window; its delete button then opens the confirm dialog
            // pressed next.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_friend_btn).performClick();
            FriendsTest.confirmLatestDialog();
            StandIns.waitFor("the deletion", 5000, page::isFinishing);
            // After the deletion the page finishes itself with result code 2.
            assertEquals(2, shadowOf(page).getResultCode());
            // Finn's own server-side list is empty once the friendship is gone.
            assertEquals(0, FriendsTest.friendsOf(finn).getAsJsonArray("data").size());
        }
    }

    @Test
    public void aStrangersDetailPageSendsAFriendRequestAndShowsTheGameData() {
        Players.logInApp(22011, "Hank");
        try (Players.Other iris = Players.other(22012, "Iris")) {
            UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class,
                    new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
                            .putExtra("user_box_id", 22012)).setup().get();
            StandIns.waitFor("Iris's profile", 5000, () -> text(detail, R.id.user_name_tv).equals("Iris"));
            StandIns.waitFor("the game data page", 5000, () -> detail.findViewById(R.id.host_created_times_tv) != null
                    && text(detail, R.id.host_created_times_tv).length() > 0);
            // The expected text is host_created_cnt_txt formatted with 0, for a player who hosted
            // nothing.
            assertEquals(detail.getString(R.string.host_created_cnt_txt, 0), text(detail, R.id.host_created_times_tv));
            detail.findViewById(R.id.add_friend_btn).performClick();
            // Hank has not befriended Iris, so the add button sends a request that reaches Iris as
            // an onApplyFriend push with Hank's boxId.
            assertEquals(22011, iris.awaitPush("onApplyFriend").get("boxId").getAsInt());
        }
    }

    /** The loading layout of a detail page's tab, found by a view of the tab. */
    private static View tab(Activity detail, int viewInTab) {
        // Walks up from the given view until its parent is the ViewPager, which gives that tab's
        // page. A view outside any ViewPager makes the walk leave the view tree and fail.
        View v = detail.findViewById(viewInTab);
        while (!(v.getParent() instanceof android.support.v4.view.ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static boolean showsError(View tab) {
        // A tab without a loading_state_error view counts as not showing an error.
        View error = tab.findViewById(R.id.loading_state_error);
        return error != null && error.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theEvaluationTabShowsItsOwnFailureAndRetriesItsOwnRequest() {
        Players.logInApp(22031, "Kai");
        try (Players.Other lena = Players.other(22032, "Lena")) {
            // The report count cannot be had: the evaluation tab fails, the game data tab does not.
            String api = System.getProperty("lobby.api.url");
            // Port 1 on localhost is set only while the activity is built and sends its first
            // requests. The finally block puts the old URL back even if building throws.
            System.setProperty("lobby.api.url", "http://127.0.0.1:1");
            UserInfoDetailActivity detail;
            try {
                detail = Robolectric.buildActivity(UserInfoDetailActivity.class,
                        new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
                                .putExtra("user_box_id", 22032)).setup().get();
            } finally {
                System.setProperty("lobby.api.url", api);
            }
            // The evaluation tab is found through like_count and gets 10 s to show its error.
            StandIns.waitFor("the evaluation's failure", 10000, () -> showsError(tab(detail, R.id.like_count)));
            StandIns.waitFor("the game data", 5000, () -> text(detail, R.id.host_created_times_tv).length() > 0);
            // The game data tab uses another request path, so its page shows no error.
            assertFalse(showsError(tab(detail, R.id.host_created_times_tv)));
            // The retry runs after the URL is restored, so this time the evaluation request can
            // succeed.
            tab(detail, R.id.like_count).findViewById(R.id.btn_error_retry).performClick();
            StandIns.waitFor("the evaluation", 5000, () -> text(detail, R.id.like_count).length() > 0
                    && !showsError(tab(detail, R.id.like_count)));
        }
    }

    @Test
    public void myPageOpensMyRecordAndMyProfileChangesNameSexAndAvatar() {
        Players.logInApp(22021, "Jill");
        MyInfoPageActivity me = Robolectric.buildActivity(MyInfoPageActivity.class).setup().get();
        StandIns.waitFor("my page", 5000, () -> text(me, R.id.tv_name).equals("Jill"));
        me.findViewById(R.id.rl_record).performClick();
        Intent record = shadowOf(me).getNextStartedActivity();
        assertEquals(MyGameRecordActivity.class.getName(), record.getComponent().getClassName());
        MyGameRecordActivity games = Robolectric.buildActivity(MyGameRecordActivity.class, record).setup().get();
        StandIns.waitFor("my game record", 5000, () -> text(games, R.id.player_joined_times_tv).length() > 0);
        // The record page formats player_joined_cnt_txt with 0 for a user who has joined no games.
        assertEquals(games.getString(R.string.player_joined_cnt_txt, 0), text(games, R.id.player_joined_times_tv));
        me.findViewById(R.id.rl_edit).performClick();
        Intent edit = shadowOf(me).getNextStartedActivity();
        // The edit intent carries the loaded GetUserDetailRsp as a Parcelable, so the editor
        // starts with the profile already fetched.
        assertTrue(edit.getParcelableExtra("userDetailRsp") instanceof GetUserDetailRsp);

        MyInfoDetailActivity profile = Robolectric.buildActivity(MyInfoDetailActivity.class, edit).setup().get();
        profile.findViewById(R.id.rl_nick_name).performClick();
        android.app.Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.nick_name_edit)).setText("Jill Two");
        nick.findViewById(R.id.nick_name_confirm_btn).performClick();
        StandIns.waitFor("the new nickname", 5000, () -> text(profile, R.id.tv_nick_name).equals("Jill Two"));

        profile.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_female_btn).performClick();
        // Choosing female must set sex 2 on the cached user; the server's copy is checked next.
        StandIns.waitFor("the new sex", 5000, () -> AccountManager.getInstance().getUserSimple().getSex() == 2);
        GetUserDetailRsp detail = ServerApi.getUserDetail(22021).toBlocking().first();
        assertEquals("Jill Two", detail.baseInfo.getNickName());
        assertEquals(2, detail.baseInfo.getSex());

        profile.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_btn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // The gallery result is a content URI; the app then asks a crop activity for the image.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 150×150 bitmap returned as the crop's "data" extra is what gets uploaded.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload is done once the cached avatar URL contains the user's own path,
        // "/avatar/22021/".
        StandIns.waitFor("the uploaded avatar", 10000, () -> AccountManager.getInstance().getUserSimple().getAvatarUrl() != null
                && AccountManager.getInstance().getUserSimple().getAvatarUrl().contains("/avatar/22021/"));
        // The server returns the same URL that the app cached.
        assertEquals(AccountManager.getInstance().getUserSimple().getAvatarUrl(),
                ServerApi.getUserDetail(22021).toBlocking().first().baseInfo.getAvatarUrl());
    }

    private static View medalRow(RecyclerView wall, String name) {
        // Only the child views the RecyclerView has laid out are scanned; a medal that is not laid
        // out gives null.
        for (int i = 0; i < wall.getChildCount(); i++) {
            TextView label = (TextView) wall.getChildAt(i).findViewById(R.id.tv_medal_name);
            if (label != null && label.getText().toString().equals(name)) {
                return wall.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aMedalReachedIsActivatedOnMyWallAndAReachedPushMarksAnother() {
        Players.logInApp(22031, "Kate");
        try (Players.Other liam = Players.other(22032, "Liam")) {
            befriend(liam);
            MedalActivity wall = Robolectric.buildActivity(MedalActivity.class,
                    new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MedalActivity.class).putExtra("boxId", 22031L)).setup().get();
            RecyclerView medals = (RecyclerView) wall.findViewById(R.id.rv_medal);
            StandIns.waitFor("the medal wall", 5000, () -> medalRow(medals, "广交好友") != null);
            // The friend medal is reached after befriend. Opening it shows the detail panel with
            // an activate button.
            medalRow(medals, "广交好友").performClick();
            assertEquals(View.VISIBLE, wall.findViewById(R.id.rl_medal_detail).getVisibility());
            assertEquals(wall.getString(R.string.activate), text(wall, R.id.bt_activate));
            wall.findViewById(R.id.bt_activate).performClick();
            StandIns.waitFor("the activation", 5000, () -> text(wall, R.id.bt_activate).equals(wall.getString(R.string.activated)));
            // After activation the panel's level shows the medal_bronze string.
            assertEquals(wall.getString(R.string.medal_bronze), text(wall, R.id.tv_level));

            JsonObject like = new JsonObject();
            like.addProperty("boxId", 22031);
            like.addProperty("count", 1);
            // Liam likes the app user once; a reached push is expected to give the second medal's
            // iv_updatable a drawable.
            assertEquals(200, liam.request("user.userHandler.likeHomeowner", like).get("code").getAsInt());
            StandIns.waitFor("the reached popular-host medal", 5000, () -> medalRow(medals, "人气房主") != null
                    && ((android.widget.ImageView) medalRow(medals, "人气房主").findViewById(R.id.iv_updatable)).getDrawable() != null);
        }
    }
}
