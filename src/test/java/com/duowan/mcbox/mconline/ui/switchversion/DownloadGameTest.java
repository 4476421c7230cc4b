/*
 * Tests the game-version screen: opening it from the side menu, its version list loaded from
 * StandIns.api, downloading a published package checked against its sum, the install intent, and
 * the offers the join chain makes when the game is missing or a room is of another version. The
 * versions are published once for the class, and the list cache is cleared before each test so
 * every screen loads its list from the server. One test republishes a package under a changed body
 * and restores it in a finally block, so the other tests see the original bytes.
 */
package com.duowan.mcbox.mconline.ui.switchversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.game.enter.JoinRoomAction;
import com.duowan.mcbox.mconline.state.GameVersionInfo;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.chain.StepChain;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game-version screen, from the side menu and from the join chain (game missing, or a
 * room of another version), with its list from the HTTP stand-in, the download of a package that
 * the stand-in serves and the install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadGameTest {

    /**
     * MIME type the install intent must carry for an Android package archive.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // 0.10 is published with the others, but the version list must never offer it.
        StandIns.api.publishGameVersion("0.10", "Old 0.10", "never offered", bytes("old"));
        StandIns.api.publishGameVersion("0.15.6", "MCPE 0.15.6", "the newest", bytes("package 0.15.6"));
        StandIns.api.publishGameVersion("0.14.3", "MCPE 0.14.3", "for older rooms", bytes("package 0.14.3"));
    }

    @Before
    public void forgetTheCachedList() {
        // The cached list is static; clearing it makes each test's screen fetch the list rather
        // than reuse an earlier test's.
        VersionListController.versions.clear();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static ListAdapter versionsShown(DownloadGameActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.game_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the rows are
        // counted on the wrapped adapter, which is filled once the list arrives.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StandIns.waitFor("the version list", 10000, () -> adapter.getCount() > 0);
        return adapter;
    }

    private static View row(DownloadGameActivity screen, ListAdapter adapter, String title) {
        ListView list = (ListView) screen.findViewById(R.id.game_list);
        // Finds a row by its title text; if no row matches, the test fails with an AssertionError.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent awaitInstaller(DownloadGameActivity screen) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one seen is kept in a
        // one-element array, which the lambda can assign.
        StandIns.waitFor("the installer", 10000, () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void sideMenuOpensTheVersionListOfTheServer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.item_list_view);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            // The version screen is the menu item whose name matches entry 3 of slide_menu_items.
            if (((TextView) item.findViewById(R.id.item_name)).getText().toString()
                    .equals(home.getResources().getStringArray(R.array.slide_menu_items)[3])) {
                menu.performItemClick(item, i, i);
            }
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadGameActivity.class.getName(), open.getComponent().getClassName());

        DownloadGameActivity screen = Robolectric.buildActivity(DownloadGameActivity.class, open).setup().get();
        ListAdapter adapter = versionsShown(screen);
        assertEquals("the newest", ((TextView) row(screen, adapter, "MCPE 0.15.6").findViewById(R.id.edition_tip)).getText().toString());
        row(screen, adapter, "MCPE 0.14.3");
        // 0.10 and 0.11 are never offered.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse("0.10".equals(((GameVersionInfo) adapter.getItem(i)).version));
        }
        assertEquals(View.GONE, screen.findViewById(R.id.text_loading).getVisibility());
        TextView installed = (TextView) screen.findViewById(R.id.mc_version);
        // No game is installed, so the installed-version label ends with the uninstalled text.
        assertTrue(installed.getText().toString().endsWith(screen.getString(R.string.label_uninstall)));
    }

    @Test
    public void downloadFetchesThePackageAndOpensTheInstaller() throws IOException {
        DownloadGameActivity screen = Robolectric.buildActivity(DownloadGameActivity.class).setup().get();
        // Reads the server's download count before the click, so the test can check that exactly
        // one download followed.
        int before = StandIns.api.gameDownloadCount("0.14.3");
        row(screen, versionsShown(screen), "MCPE 0.14.3").findViewById(R.id.download_mc_box).performClick();

        Intent install = awaitInstaller(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The intent's data path is the saved file, whose bytes must equal the package published
        // for 0.14.3.
        File apk = new File(install.getData().getPath());
        assertArrayEquals(bytes("package 0.14.3"), Files.readAllBytes(apk.toPath()));
        assertEquals(before + 1, StandIns.api.gameDownloadCount("0.14.3"));

        // A package already downloaded and intact opens the installer without a new download.
        row(screen, versionsShown(screen), "MCPE 0.14.3").findViewById(R.id.download_mc_box).performClick();
        // The second installer intent must point at the same file, and the download count stays at
        // before + 1.
        assertEquals(apk.getPath(), awaitInstaller(screen).getData().getPath());
        assertEquals(before + 1, StandIns.api.gameDownloadCount("0.14.3"));
    }

    @Test
    public void packageThatDoesNotMatchItsSumIsDroppedWithAMessage() {
        DownloadGameActivity screen = Robolectric.buildActivity(DownloadGameActivity.class).setup().get();
        ListAdapter adapter = versionsShown(screen);
        // The mirror now serves another package than the list the screen holds describes.
        StandIns.api.publishGameVersion("0.15.6", "MCPE 0.15.6", "the newest", bytes("rebuilt package 0.15.6"));
        try {
            row(screen, adapter, "MCPE 0.15.6").findViewById(R.id.download_mc_box).performClick();
            // The republished body no longer matches the sum in the list the screen holds, so the
            // screen must show ver_pkg_error, start no installer and leave no saved file in
            // Downloads.
            String damaged = screen.getString(R.string.ver_pkg_error);
            StandIns.waitFor("the damaged-package message", 10000, () -> damaged.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(screen).getNextStartedActivity());
            File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), "mcpe-0.15.6.apk");
            assertFalse(saved.exists());
        } finally {
            // Restores the original 0.15.6 package even if an assertion fails, since the other
            // tests expect its bytes.
            StandIns.api.publishGameVersion("0.15.6", "MCPE 0.15.6", "the newest", bytes("package 0.15.6"));
        }
    }

    private static MainActivity loggedInHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20 seconds for the session and the lobby connection, then reports a
        // connected Wi-Fi network, so the join path finds the network up.
        StandIns.waitFor("the lobby connection", 20000,
                () -> UserSession.getInstance().isConnectable() && PomeloClientManager.getInstance().isConnected());
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return home;
    }

    private static Intent nextScreen(MainActivity home) {
        Intent[] next = new Intent[1];
        // Keeps the first started intent, as awaitInstaller does.
        StandIns.waitFor("the next screen", 10000, () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void joiningWithoutTheGameOffersTheDownload() {
        MainActivity home = loggedInHome();
        // A room with id 1, active and with 4 player slots; no game is installed, so joinGame must
        // ask first, and confirming with ok_button2 opens the version screen.
        GameInfo room = new GameInfo();
        room.setId(1);
        room.setActive(true);
        room.setMaxPlayers(4);
        GameJoiner.joinGame(home, room);
        StandIns.waitFor("the install prompt", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
        assertEquals(DownloadGameActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void joiningARoomOfAnotherVersionOffersTheSwitch() {
        MainActivity home = loggedInHome();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        game.versionName = "0.14.1";
        // Installs a package at version 0.14.1 in the shadow package manager, older than the
        // room's 0.15.6.0.
        shadowOf(home.getPackageManager()).installPackage(game);
        GameConfigParams params = new GameConfigParams();
        params.setName("Newer world");
        params.setGameVer("0.15.6.0");
        params.setGameMode(4);
        AtomicInteger created = new AtomicInteger();
        // Creates a real room on the server; onError does nothing, so a failure shows up as a
        // timeout in the wait below.
        ConnectManager.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                created.set(gameId);
            }

            @Override
            public void onError(String message) {
            }
        });
        StandIns.waitFor("the room", 10000, () -> created.get() != 0);
        GameInfo room = new GameInfo();
        room.setId(created.get());
        room.setGameVer("0.15.6.0");

        // The chain's step that asks the server about the room, after the ping to the host.
        StepChain.create().add(new JoinRoomAction(home, room)).restart();
        StandIns.waitFor("the version warning", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.mc_ver_diff_tip_1, "0.14.1", "0.15.6"),
                ((TextView) warning.findViewById(R.id.msg_textview)).getText().toString());
        warning.findViewById(R.id.ok_button2).performClick();
        assertEquals(DownloadGameActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }
}
