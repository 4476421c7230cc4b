package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.mcbox.mconline.ui.ShareActivity;
import com.duowan.mcbox.mconline.ui.popup.PunishFragment;
import com.duowan.mcbox.zaltalix.ui.CreateGameActivity;
import com.duowan.mcbox.zaltalix.ui.CreateSearchActivity;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import standin.GameCore;

/**
 * The create-or-join menu and creating a room from a world, sharing its invite and
 * hosting it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateTest {
    private OtherPlayer other;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        RoomJoinTest.installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        other = new OtherPlayer(30002);
        RoomJoinTest.awaitLogin();
    }

    @After
    public void tearDown() throws IOException {
        other.close();
    }

    /** A world folder of the game, as the game writes it: level.dat and the name file. */
    static void makeWorld(String folder, String name, long modified) throws IOException {
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + folder);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // level.dat gets the word level as content, and the world's name goes into levelname.txt,
        // which is the name the create form later shows.
        new FileWriter(new File(dir, "level.dat")).append("level").close();
        new FileWriter(new File(dir, "levelname.txt")).append(name).close();
        // The modified time orders the worlds: the create form shows Island, written at
        // 2000000000000, over Old farm at 1000000000000.
        assertTrue(dir.setLastModified(modified));
    }

    /** Logs in with an account (not a visitor), as the account login does, and reconnects. */
    static void accountLogin(long uid, String nickName) {
        // The login JSON is built by hand with activate 1, the uid doubling as the token, and the
        // local game server on StandIns.gamePort; handleLogin stores it as the session.
        LoginOnlineResponse login = new Gson().fromJson("{\"code\":200,\"uid\":" + uid + ",\"token\":\"" + uid
                + "\",\"activate\":1,\"gameServers\":[{\"ip\":\"127.0.0.1\",\"port\":" + StandIns.gamePort + "}]}", LoginOnlineResponse.class);
        UserSession.getInstance().handleLogin(login);
        UserSimple user = UserSession.getInstance().getUserInfo();
        // The nickname is set on the stored user and written back, and reconnectLobby then makes
        // the lobby connection use the new account.
        user.setNickName(nickName);
        UserSession.getInstance().setUserInfo(user);
        StandIns.reconnectLobby();
    }

    private static CreateSearchActivity menu() {
        CreateSearchActivity menu = Robolectric.buildActivity(CreateSearchActivity.class).setup().get();
        // The intro animation plays before the buttons show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    @Test
    public void createHostAndShareARoomFromAWorld() throws IOException {
        makeWorld("rooms_w1", "Old farm", 1000000000000L);
        makeWorld("rooms_w2", "Island", 2000000000000L);
        CreateSearchActivity menu = menu();
        menu.findViewById(R.id.create_game_item).performClick();
        // As a visitor, the create item shows the login-tip dialog instead of starting the form.
        assertTrue(RoomJoinTest.dialogText().contains(menu.getString(R.string.create_game_login_tip)));

        accountLogin(50001, "Alex");
        menu.findViewById(R.id.create_game_item).performClick();
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals(CreateGameActivity.class.getName(), create.getComponent().getClassName());

        CreateGameActivity form = Robolectric.buildActivity(CreateGameActivity.class, create).setup().get();
        assertEquals("Island", ((TextView) form.findViewById(R.id.map_name_text)).getText().toString());
        form.findViewById(R.id.create_room_btn).performClick();
        // No map type is chosen yet, so the first press shows the select-tip toast and opens the
        // type list; row 3 is picked, and the form then shows entry 3 of the game_map_type array.
        assertEquals(form.getString(R.string.map_type_select_tip), ShadowToast.getTextOfLatestToast());
        ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list);
        types.performItemClick(null, 3, 3);
        assertEquals(form.getResources().getStringArray(R.array.game_map_type)[3],
                ((TextView) form.findViewById(R.id.map_type_txt)).getText().toString());

        form.findViewById(R.id.paswd_check_box).performClick();
        EditText password = (EditText) form.findViewById(R.id.password_edit);
        // A two-digit password is refused with the input-error toast; the four-digit one passes.
        password.setText("12");
        form.findViewById(R.id.create_room_btn).performClick();
        assertEquals(form.getString(R.string.paswd_input_error_tip), ShadowToast.getTextOfLatestToast());
        password.setText("1234");
        form.findViewById(R.id.create_room_btn).performClick();
        Intent[] share = new Intent[1];
        // The one-element array keeps the intent the lambda polled, since getNextStartedActivity
        // removes it when read.
        StandIns.waitFor("the share screen", 10000, () -> (share[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        assertEquals("1234", PasswordStore.getPassword(form));

        // The room stands on the server, for other players to see.
        JsonObject room = other.request("lobby.lobbyHandler.gameList", "{}").getAsJsonArray("games").get(0).getAsJsonObject();
        // get(0) takes the first listed room as Alex's; it carries the world name Island, uid
        // 50001, mode 4 and the password 1234.
        assertEquals("Island", room.get("name").getAsString());
        assertEquals(50001, room.get("creatorId").getAsLong());
        assertEquals(4, room.get("gameMode").getAsInt());
        assertEquals("1234", room.get("password").getAsString());

        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share[0]).setup().get();
        // The expected text fills the dialog_share_roomid format with the server's room id.
        String number = shareScreen.getString(R.string.dialog_share_roomid, room.get("id").getAsInt());
        assertEquals(number, ((TextView) shareScreen.findViewById(R.id.roomid_textview)).getText().toString());
        shareScreen.findViewById(R.id.qq_button).performClick();
        // That sharing app is not installed under Robolectric, so its button only shows the
        // share_app_missing toast.
        assertEquals(shareScreen.getString(R.string.share_app_missing, "QQ"), ShadowToast.getTextOfLatestToast());

        shareScreen.findViewById(R.id.start_game_button).performClick();
        Intent overlay = RoomJoinTest.awaitOverlay();
        // Starting the game from the share screen opens the overlay with is_server true and puts
        // the game core into host mode.
        assertTrue(overlay.getBooleanExtra("is_server", false));
        assertEquals("host", GameCore.snapshot().get("mode"));
    }

    @Test
    public void quickJoinEntersARoomTheServerPicks() throws IOException {
        CreateSearchActivity menu = menu();
        menu.findViewById(R.id.quick_join_game_item).performClick();
        // With no room open, quick join shows the failure hint; String.valueOf turns a missing
        // toast into text so the wait keeps polling.
        String none = menu.getString(R.string.quick_join_game_failure_hint);
        StandIns.waitFor("the no-room hint", 10000, () -> none.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        other.host("Sky castle", "0.14.1.0", 4, "", 5);
        menu.findViewById(R.id.quick_join_game_item).performClick();
        RoomJoinTest.awaitOverlay();
        // Once other hosts a room, quick join enters it, and the game core's joinId is other's
        // uid.
        assertEquals(String.valueOf(other.uid), GameCore.snapshot().get("joinId"));
    }

    @Test
    public void theBanNoticeCountsDownTheTimeLeft() {
        CreateSearchActivity menu = menu();
        // A stored ban time of 65 reads 01:05; after two seconds of looper time the countdown
        // shows 01:03 or 01:04 depending on when its tick lands, and the regex accepts both.
        menu.getSharedPreferences("CreateRoomConfig", Context.MODE_PRIVATE).edit().putInt("CreateRoomPunishTime", 65).commit();
        PunishFragment notice = new PunishFragment();
        Bundle data = new Bundle();
        data.putInt("punish_type", 2);
        notice.setArguments(data);
        notice.show(menu.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String text = ((TextView) notice.getView().findViewById(R.id.time_txt)).getText().toString();
        assertTrue(text, text.matches(menu.getString(R.string.create_room_later_tip) + "01:0[34]"
                + menu.getString(R.string.create_room_later_wtip)));
        notice.getView().findViewById(R.id.confirm_btn).performClick();
        // idle runs the pending dismissal, so the fragment can no longer be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, menu.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theCreateScreenChecksItsWorldNameAndGameVersion() {
        CreateSearchActivity menu = menu();
        accountLogin(50004, "Kim");
        // No world to host: the create screen stays closed.
        menu.findViewById(R.id.create_game_item).performClick();
        assertTrue(RoomJoinTest.dialogText().contains(menu.getString(R.string.no_map_tip)));
        // null means the click started no activity.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // The test declares no checked exception, so makeWorld's IOException is rethrown as an
        // AssertionError.
        try {
            makeWorld("rooms_w5", "Beach", 1500000000000L);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        CreateGameActivity form = Robolectric.buildActivity(CreateGameActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.game_name_edit)).setText("  ");
        // A name of only spaces counts as empty.
        form.findViewById(R.id.create_room_btn).performClick();
        assertEquals(form.getString(R.string.room_name_empty_hint), ShadowToast.getTextOfLatestToast());

        // A beta game version is warned about before the room is created.
        android.content.pm.PackageInfo beta = new android.content.pm.PackageInfo();
        beta.packageName = "com.mojang.minecraftpe";
        beta.versionName = "0.14.0.b3";
        // A version name of 0.14.0.b3 for the game's package is what the form treats as a beta.
        shadowOf(form.getPackageManager()).installPackage(beta);
        ((EditText) form.findViewById(R.id.game_name_edit)).setText("Beach party");
        form.findViewById(R.id.content_game_mode_rect).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list)).performItemClick(null, 0, 0);
        form.findViewById(R.id.create_room_btn).performClick();
        assertTrue(RoomJoinTest.dialogText().contains(form.getString(R.string.create_game_ver_illegal_tip2)));
        // Accepting the warning goes on to create the room, after which the share screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        StandIns.waitFor("the share screen", 10000, () -> shadowOf(form).getNextStartedActivity() != null);
    }
}
