package com.duowan.mcbox.mconline.ui.switchversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * B10: the game-version screen, from the side menu, with its list from the HTTP stand-in, the
 * download of a package that the stand-in serves and the install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadGameTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.publishGameVersion("0.10", "Old 0.10", "never offered", bytes("old"));
        StandIns.api.publishGameVersion("0.15.6", "MCPE 0.15.6", "the newest", bytes("package 0.15.6"));
        StandIns.api.publishGameVersion("0.14.3", "MCPE 0.14.3", "for older rooms", bytes("package 0.14.3"));
    }

    @Before
    public void forgetTheCachedList() {
        VersionListController.versions.clear();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static ListAdapter versionsShown(DownloadGameActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.game_list);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StandIns.waitFor("the version list", 10000, () -> adapter.getCount() > 0);
        return adapter;
    }

    private static View row(DownloadGameActivity screen, ListAdapter adapter, String title) {
        ListView list = (ListView) screen.findViewById(R.id.game_list);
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
        StandIns.waitFor("the installer", 10000, () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void sideMenuOpensTheVersionListOfTheServer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.item_list_view);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item.findViewById(R.id.item_name)).getText().toString().equals("Download game")) {
                menu.performItemClick(item, i, i);
            }
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadGameActivity.class.getName(), open.getComponent().getClassName());

        DownloadGameActivity screen = Robolectric.buildActivity(DownloadGameActivity.class, open).setup().get();
        ListAdapter adapter = versionsShown(screen);
        // 0.10 and 0.11 are never offered.
        assertEquals(2, adapter.getCount());
        assertEquals("the newest", ((TextView) row(screen, adapter, "MCPE 0.15.6").findViewById(R.id.edition_tip)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.text_loading).getVisibility());
        TextView installed = (TextView) screen.findViewById(R.id.mc_version);
        assertTrue(installed.getText().toString().endsWith("Not installed"));
    }

    @Test
    public void downloadFetchesThePackageAndOpensTheInstaller() throws IOException {
        DownloadGameActivity screen = Robolectric.buildActivity(DownloadGameActivity.class).setup().get();
        int before = StandIns.api.gameDownloadCount("0.14.3");
        row(screen, versionsShown(screen), "MCPE 0.14.3").findViewById(R.id.download_mc_box).performClick();

        Intent install = awaitInstaller(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(bytes("package 0.14.3"), Files.readAllBytes(apk.toPath()));
        assertEquals(before + 1, StandIns.api.gameDownloadCount("0.14.3"));

        // A package already downloaded and intact opens the installer without a new download.
        row(screen, versionsShown(screen), "MCPE 0.14.3").findViewById(R.id.download_mc_box).performClick();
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
            String damaged = screen.getString(R.string.ver_pkg_error);
            StandIns.waitFor("the damaged-package message", 10000, () -> damaged.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(screen).getNextStartedActivity());
            File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), "mcpe-0.15.6.apk");
            assertFalse(saved.exists());
        } finally {
            StandIns.api.publishGameVersion("0.15.6", "MCPE 0.15.6", "the newest", bytes("package 0.15.6"));
        }
    }
}
