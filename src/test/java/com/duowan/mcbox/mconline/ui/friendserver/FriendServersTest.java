/*
 * Exercises the friend-server screens under Robolectric, with StandIns serving the lobby, game and
 * storage. It covers making a server from a local world, accepting an invitation and joining a
 * game another member hosts, hosting a closed server and saving the changed world back, and the
 * owner's manage screen. Each test logs in as a lobby session and registers a
 * com.mojang.minecraftpe package at 0.14.1 so the screens find the game. Other players are Other
 * instances, each with its own pomelo connection. Screens are chained by taking the intent each
 * one starts through awaitStarted and building the next activity from it, and CloudStorage is
 * unzipped with zippedLevel to check what reached the cloud.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.home.FriendServerActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipPricePackageActivity;
import com.duowan.mcbox.zaltalix.LobbyLogin;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.PayApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.pomelo.Client;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.CloudStorage;
import standin.GameCore;

/** Friend servers, made from a world, shared with invited friends and opened by one of them. */
@RunWith(RobolectricTestRunner.class)
public class FriendServersTest {
    /**
     * Package id registered once in servers and consumed by becomeVip.
     */
    private static final int VIP_MONTH = 9301;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // Registered once for the class, so every test can buy the same package.
        StandIns.api.pay.addVipPackage(VIP_MONTH, "月度会员", 100, 30);
    }

    @Before
    public void login() {
        // Logged in again before each test, since Robolectric resets application state between
        // tests.
        LobbyLogin.connectAsSession();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        game.versionName = "0.14.1";
        // Installs the package through the shadow package manager, so it exists only inside this
        // test's Robolectric environment.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    /**
     * Charges and settles 1 and then spends it on VIP_MONTH; both calls block until the server
     * answers. The refresh then updates AccountManager, and isVip is polled until it turns true.
     */
    static void becomeVip() {
        Payments.chargeAndSettle(1);
        PayApi.consume(VIP_MONTH, 1).toBlocking().single();
        // The answer comes on the main thread, so the test waits for it as the screens do.
        AccountManager.getInstance().refreshUserDetail().subscribe(r -> { }, e -> { });
        StandIns.waitFor("the VIP state", 10000, () -> AccountManager.getInstance().isVip());
    }

    /**
     * Writes a world under the game's worlds folder on external storage: level.dat with the given
     * text, and levelname.txt holding the folder name. The result of mkdirs is ignored, and
     * existing files are overwritten.
     */
    static File makeWorld(String folder, String content) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + folder);
        dir.mkdirs();
        Files.write(new File(dir, "level.dat").toPath(), content.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "levelname.txt").toPath(), folder.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Lists with a header or footer wrap their adapter, so the wrapped one is returned. For
        // example, a list with one header and one server row counts 1 here, not 2.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static FriendServerActivity openFriendServers() {
        return Robolectric.buildActivity(FriendServerActivity.class).setup().get();
    }

    /**
     * Returns the text of the first entry whose name ends in "/level.dat", so a level.dat at the
     * top of the zip does not match. Returns null when no entry matches.
     */
    static String zippedLevel(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().endsWith("/level.dat")) {
                    // readAllBytes on a ZipInputStream reads only the current entry, up to its
                    // end.
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Test
    public void onlyAVipMakesAServerFromAWorldWhichIsUploaded() throws IOException {
        makeWorld("Canyon", "canyon level");
        FriendServerActivity home = openFriendServers();
        View fragmentRoot = home.findViewById(R.id.create_tip_layer);
        // A new player has no servers yet, so the empty-list tip layer is what shows.
        StandIns.waitFor("the empty list", 10000, () -> fragmentRoot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.open_vip_rect).getVisibility());
        // Before VIP, the open-VIP button leads to the price page and create leads to the tip
        // screen, not to the create screen.
        home.findViewById(R.id.open_vip_btn).performClick();
        awaitStarted(home, VipPricePackageActivity.class);
        home.findViewById(R.id.create_cloud_server_btn).performClick();
        awaitStarted(home, CreateFriendSvrTipActivity.class);

        becomeVip();
        home.findViewById(R.id.create_cloud_server_btn).performClick();
        // The next screen is built from the exact intent home started, so its extras carry over.
        CreateFriendServerActivity create = Robolectric.buildActivity(CreateFriendServerActivity.class,
                awaitStarted(home, CreateFriendServerActivity.class)).setup().get();
        StandIns.waitFor("the servers left", 10000, () -> text(create, R.id.lef_tip).length() > 0);
        // The left-count text is built from the same format string, with 0 and 2.
        assertEquals(String.format(create.getString(R.string.friend_server_left), 0, 2), text(create, R.id.lef_tip));
        ((EditText) create.findViewById(R.id.server_name_edit)).setText("Canyon Club");
        create.findViewById(R.id.map_file_btn).performClick();
        // Pressing the map button shows the world picker as the latest dialog. Row 0 is Canyon,
        // the only world on storage.
        Dialog worlds = ShadowDialog.getLatestDialog();
        ListView worldList = (ListView) worlds.findViewById(R.id.map_select_list);
        Payments.clickItem(worldList, 0);
        assertEquals("Canyon", text(create, R.id.map_name_tv));
        create.findViewById(R.id.confirm_btn).performClick();

        Intent finish = awaitStarted(create, CreateFriendSeverFinishActivity.class);
        // Defaults to 0 when the extra is missing, which would then fail the map lookup below.
        int sid = finish.getIntExtra("serverId", 0);
        // The map key stored for the new server points at an upload whose level.dat is the world's
        // own text.
        assertEquals("canyon level", zippedLevel(CloudStorage.get(StandIns.game.domains.mapKeyOf(sid))));
        assertTrue(create.isFinishing());
    }

    /** Another player with a game-logic connection of their own. */
    static final class Other implements AutoCloseable {
        /**
         * Also the box id the lobby knows this player by, as used when inviting by uid.
         */
        final long uid;
        private final Client client = new Client();

        Other(long uid, String name) {
            this.uid = uid;
            // Registers the user with the token "token-" plus uid, which the entry request below
            // then presents.
            StandIns.game.registerUser(uid, "token-" + uid, name, "");
            client.init(false, false, null);
            client.connect("127.0.0.1", StandIns.gamePort);
            // Connects to the game port and waits up to 5 seconds; entry must wait for the
            // connection.
            StandIns.waitFor("the connection of " + uid, 5000, () -> client.state() == Client.PC_ST_CONNECTED);
            request("connector.entryHandler.entry", "token", "token-" + uid);
        }

        /**
         * Builds the body from alternating keys and values, each value serialised by Gson; an odd
         * count throws ArrayIndexOutOfBoundsException. For example, "sid", 3 gives {"sid":3}. The
         * call blocks up to 5 seconds for the answer.
         */
        JsonObject request(String route, Object... keyValues) {
            JsonObject body = new JsonObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.add((String) keyValues[i], new com.google.gson.Gson().toJsonTree(keyValues[i + 1]));
            }
            CountDownLatch done = new CountDownLatch(1);
            String[] answer = new String[1];
            client.request(route, body.toString(), 5, (rc, data) -> {
                // On success the first byte of the reply is skipped before parsing. A non-zero
                // code becomes {"code":rc}, so callers can read a code either way.
                answer[0] = rc == 0 ? new String(data, 1, data.length - 1, StandardCharsets.UTF_8) : "{\"code\":" + rc + "}";
                done.countDown();
            });
            try {
                assertTrue("no answer to " + route, done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new JsonParser().parse(answer[0]).getAsJsonObject();
        }

        int makeServer(String name) throws IOException {
            // Uses a three-byte map for tests that never open the world.
            return makeServer(name, new byte[]{1, 2, 3});
        }

        /** Makes a friend server on an uploaded map, as the app would. */
        int makeServer(String name, byte[] map) throws IOException {
            // Gets an upload key and token with sid 0, posts the raw map bytes to the upload URL
            // with both, and requires HTTP 200. Then it creates the server on that key and returns
            // the new serverId.
            JsonObject token = request("domain.domainHandler.getUploadToken", "sid", 0);
            String key = token.get("key").getAsString();
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("lobby.upload.url") + "/upload?key="
                    + key + "&token=" + token.get("token").getAsString()).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(map);
            }
            assertEquals(200, conn.getResponseCode());
            return request("domain.domainHandler.createDomainServer", "serverName", name, "key", key,
                    "mversion", 1, "gameVer", "0.14.1").get("serverId").getAsInt();
        }

        @Override
        public void close() {
            client.disconnect();
        }
    }

    @Test
    public void anInvitedFriendAcceptsAndEntersTheServerAnotherMemberHosts() throws IOException {
        // The try block closes the owner's connection even when an assertion fails.
        try (Other owner = new Other(31001, "Owen")) {
            int sid = owner.makeServer("Owen's Island");
            // The invitation goes to Payments.uid(), the player this test logged in as.
            assertEquals(200, owner.request("domain.domainHandler.inviteFriends", "sid", sid,
                    "boxIds", String.valueOf(Payments.uid())).get("code").getAsInt());

            FriendServerActivity home = openFriendServers();
            // The tile's text is built from the same format string with 1, so the wait ends once
            // exactly one invitation is counted.
            String oneInvite = String.format(home.getString(R.string.invite_tile_msg), 1);
            StandIns.waitFor("the invitation count", 10000, () -> text(home, R.id.invite_msg_tv).equals(oneInvite));
            home.findViewById(R.id.invite_msg_btn).performClick();
            FriendServerInviteActivity invites = Robolectric.buildActivity(FriendServerInviteActivity.class,
                    awaitStarted(home, FriendServerInviteActivity.class)).setup().get();
            ListView inviteList = (ListView) invites.findViewById(R.id.msg_list_view);
            StandIns.waitFor("the invitation", 10000, () -> inviteList.getAdapter() != null && inviteList.getAdapter().getCount() == 1);
            // getView builds a fresh row from the adapter's current data, which is why the state
            // check below asks for the row again.
            View row = inviteList.getAdapter().getView(0, null, inviteList);
            assertEquals("Owen", textOf(row, R.id.name_tv));
            row.findViewById(R.id.agree_btn).performClick();
            StandIns.waitFor("the answer", 10000,
                    () -> invites.getString(R.string.agreed).equals(textOf(inviteList.getAdapter().getView(0, null, inviteList), R.id.state_tv)));

            FriendServerActivity again = openFriendServers();
            ListView list = (ListView) again.findViewById(R.id.list_view);
            StandIns.waitFor("the joined server", 10000, () -> rows(list).getCount() == 1);
            // Only a member of this server, not its owner, so the manage button is hidden on its
            // row.
            assertEquals(View.GONE, rows(list).getView(0, null, list).findViewById(R.id.manage_server_btn).getVisibility());

            // The owner opens it; the push tells the member.
            JsonObject hosted = owner.request("domain.domainHandler.startDomainGame", "sid", sid);
            StandIns.waitFor("the pushed state", 10000, () -> again.getString(R.string.friend_server_running)
                    .equals(textOf(rows(list).getView(0, null, list), R.id.game_state_tv)));
            rows(list).getView(0, null, list).findViewById(R.id.enter_server_btn).performClick();
            // Entering makes GameCore join as a player, with the server id as joinId.
            StandIns.waitFor("the game joining", 10000, () -> "player".equals(GameCore.snapshot().get("mode"))
                    && String.valueOf(sid).equals(GameCore.snapshot().get("joinId")));
            assertEquals(hosted.get("udpPort").getAsString(), GameCore.snapshot().get("port"));

            // The overlay of the server's game lists the server's players; the game's end leaves the server.
            Intent overlay = shadowOf(again).getNextStartedActivity();
            // Drains started intents until the first one without a component; that one opens the
            // overlay. A null intent here would throw.
            while (overlay.getComponent() != null) {
                overlay = shadowOf(again).getNextStartedActivity();
            }
            android.app.Application app = RuntimeEnvironment.getApplication();
            // Binds the float service to this instance, so the overlay's bindService reaches a
            // service that has been created.
            Intent bind = new Intent(app, McOnlineFloatService.class);
            McOnlineFloatService service = Robolectric.buildService(McOnlineFloatService.class, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
            // The overlay intent is given ZaltaLixFloatActivity as its class so that Robolectric
            // can build it.
            Robolectric.buildActivity(ZaltaLixFloatActivity.class, overlay.setClass(app, ZaltaLixFloatActivity.class)).setup();
            PlayerManager.getInstance().refresh(); // as the panel's players page does
            StandIns.waitFor("the server's players", 10000, () -> PlayerManager.getInstance().getPlayers().size() == 1
                    && "Owen".equals(PlayerManager.getInstance().getPlayers().get(0).nickName));
            // Stopping the agent ends the game, after which GameContext no longer reports a server
            // room.
            McGameAgent.getInstance().stop();
            StandIns.waitFor("the game's end", 5000, () -> !GameContext.isServerRoom());
        }
    }

    @Test
    public void aMemberOpensTheClosedServerAsItsHostAndTheChangedWorldIsSavedBack() throws IOException {
        File source = makeWorld("LavaLab", "lava level");
        // Packs the local world into a map file with MapPacker, using 1, and uploads those bytes
        // as the server's map.
        byte[] map = Files.readAllBytes(com.duowan.mconline.core.jni.MapPacker.pack(source, 1).toPath());
        try (Other owner = new Other(31011, "Olga")) {
            int sid = owner.makeServer("Lava Lab", map);
            owner.request("domain.domainHandler.inviteFriends", "sid", sid, "boxIds", String.valueOf(Payments.uid()));
            // Accepts through the app's own API: status 1, code 200.
            assertEquals(200, com.duowan.mcbox.serverapi.DomainServerApi.replyInvite(sid, 1).toBlocking().single().code);

            FriendServerActivity home = openFriendServers();
            ListView list = (ListView) home.findViewById(R.id.list_view);
            StandIns.waitFor("the server", 10000, () -> rows(list).getCount() == 1);
            // Entering a closed server goes through a warning screen and then the sync screen. The
            // sync screen finishes once the world is opened.
            rows(list).getView(0, null, list).findViewById(R.id.enter_server_btn).performClick();
            StartDomainWarningActivity warning = Robolectric.buildActivity(StartDomainWarningActivity.class,
                    awaitStarted(home, StartDomainWarningActivity.class)).setup().get();
            warning.findViewById(R.id.confirm_btn).performClick();
            SyncDomainProgressActivity sync = Robolectric.buildActivity(SyncDomainProgressActivity.class,
                    awaitStarted(warning, SyncDomainProgressActivity.class)).setup().get();
            StandIns.waitFor("the world to open", 15000, sync::isFinishing);

            // The member who opened the server is now its host, and GameCore runs in host mode.
            assertEquals(Payments.uid(), StandIns.game.domains.hostOf(sid));
            assertEquals("host", GameCore.snapshot().get("mode"));
            assertEquals(sid, GameContext.getServerRoom().sid); // the overlay's game is the server's
            // The test expects 31000 plus the server id; for example, server 12 gives "31012".
            assertEquals(String.valueOf(31000 + sid), GameCore.snapshot().get("port"));
            File world = new File(Environment.getExternalStorageDirectory(),
                    "games/com.mojang/minecraftWorlds/" + sync.getString(R.string.friend_server_map_prefix) + "LavaLab_1");
            assertEquals("lava level", new String(Files.readAllBytes(new File(world, "level.dat").toPath()), StandardCharsets.UTF_8));

            // The game changed the world; after the game the change goes back to the cloud.
            Files.write(new File(world, "level.dat").toPath(), "lava level, with a castle".getBytes(StandardCharsets.UTF_8));
            // The test clock replaces the computation scheduler, so the upload screen's timers
            // move only with advanceTimeBy. The finally reset restores it for later tests.
            rx.schedulers.TestScheduler clock = new rx.schedulers.TestScheduler();
            rx.plugins.RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
            try {
                UploadDomainProgressActivity upload = Robolectric.buildActivity(UploadDomainProgressActivity.class).setup().get();
                // The screen's first phase counts on for a while, one tick every 3 seconds.
                for (int i = 0; i < 40; i++) {
                    clock.advanceTimeBy(3, TimeUnit.SECONDS);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                StandIns.waitFor("the world saved", 15000,
                        () -> upload.findViewById(R.id.domain_upload_complete_confirm_btn).getVisibility() == View.VISIBLE);
            } finally {
                rx.plugins.RxJavaHooks.reset();
            }
            // After the save, the server is left with no host (0), and the cloud map holds the
            // changed level text.
            StandIns.waitFor("the server without a host", 5000, () -> StandIns.game.domains.hostOf(sid) == 0);
            assertEquals("lava level, with a castle", zippedLevel(CloudStorage.get(StandIns.game.domains.mapKeyOf(sid))));
        }
    }

    @Test
    public void theOwnerRenamesTheServerSeesItsPlayersAndDeletesItKeepingTheWorld() throws IOException {
        File source = makeWorld("Harbor", "harbor level");
        // The logged-in player is the owner here: the world is packed, uploaded and turned into a
        // server through the app's APIs, without a screen.
        java.io.File zip = com.duowan.mconline.core.jni.MapPacker.pack(source, 1);
        com.duowan.mcbox.serverapi.netgen.rsp.QiniuTokenInfo token =
                com.duowan.mcbox.serverapi.CloudServerApi.getUploadToken(0).toBlocking().single();
        com.duowan.mconline.core.upload.QiniuUploader.upload(zip.getAbsolutePath(), token.key, token.token)
                .toBlocking().lastOrDefault(null);
        int sid = com.duowan.mcbox.serverapi.CloudServerApi.createDomainServer("Harbor Town", token.key, 1, "0.14.1")
                .toBlocking().single().serverId;
        try (Other member = new Other(31021, "Mia")) {
            // Invites the member by uid as a string; the member accepts with status 1 over its own
            // connection.
            com.duowan.mcbox.serverapi.ServerApi2.inviteFriends(sid, "31021").toBlocking().single();
            member.request("domain.domainHandler.replyInvite", "sid", sid, "status", 1);

            FriendServerActivity home = openFriendServers();
            ListView list = (ListView) home.findViewById(R.id.list_view);
            StandIns.waitFor("the server", 10000, () -> rows(list).getCount() == 1);
            rows(list).getView(0, null, list).findViewById(R.id.manage_server_btn).performClick();
            FriendServerManageActivity manage = Robolectric.buildActivity(FriendServerManageActivity.class,
                    awaitStarted(home, FriendServerManageActivity.class)).setup().get();
            String onePlayer = String.format(manage.getString(R.string.friend_server_player_count), 1);
            StandIns.waitFor("the players", 10000, () -> text(manage, R.id.tv_player_count).equals(onePlayer));
            // The invite tile, then Mia.
            assertEquals("Mia", textOf(((android.view.ViewGroup) manage.findViewById(R.id.ll_play_list1)).getChildAt(1), R.id.tv_name));

            manage.findViewById(R.id.rl_friend_server_name).performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.server_name_edit)).setText("Harbor City");
            rename.findViewById(R.id.confirm_btn).performClick();
            StandIns.waitFor("the new name", 10000, () -> text(manage, R.id.tv_friend_server_name).equals("Harbor City"));

            manage.findViewById(R.id.bt_delete).performClick();
            // Confirms the deletion in the dialog it shows; the manage screen finishes once the
            // server is gone.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
            StandIns.waitFor("the deletion", 15000, manage::isFinishing);
            // The server's map key is gone from the servers, but one local copy named with the map
            // prefix and "Harbor_" keeps the world's text.
            assertEquals(null, StandIns.game.domains.mapKeyOf(sid));
            File[] kept = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds")
                    .listFiles((dir, name) -> name.startsWith(manage.getString(R.string.friend_server_map_prefix) + "Harbor_"));
            assertEquals(1, kept.length);
            assertEquals("harbor level", new String(Files.readAllBytes(new File(kept[0], "level.dat").toPath()), StandardCharsets.UTF_8));
        }
    }

    static String textOf(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not under root.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
