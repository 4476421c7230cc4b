/*
 * Shows the game-download tab in a bare host activity against a local server that publishes one
 * game version, then checks that tapping that version's row downloads its package through the
 * download library's bound service. The class setup publishes the version once, and each test's
 * setup puts the device on Wi-Fi, registers free storage and binds the service. showTab and row
 * find the version's row. The first test follows the download until a finished DownloadState
 * arrives on the default EventBus. The second switches to a mobile network after the tab is shown,
 * since the tab checks the network type only when a row is tapped.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The game-download tab: the version list from the HTTP stand-in and the download of a
 * package that the stand-in serves, through FileDownloader's service.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadFragmentTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // The second argument is the row title that row() searches for, the third the edition tip
        // the first test reads, and the bytes are the package body the download fetches.
        StandIns.api.publishGameVersion("0.16.0", "MCPE 0.16.0", "tab download", "package 0.16.0".getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void onWifiWithTheDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is the network the tab accepts for downloading; the second test replaces it with a
        // mobile network to see the refusal.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The device has room for the package.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The system binds the library's download service for the app, as its manifest declares it.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(bind));
        // One JVM holds the service's process and the app's: the app's side takes the library's
        // message flow back from the service, as in its own process (needed once another test used the library).
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Builds a fresh host per call and commits the tab at once: executePendingTransactions runs
     * the fragment's view creation now, so getView() is non-null when the caller looks for the
     * list.
     */
    private static GameDownloadFragment showTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameDownloadFragment tab = new GameDownloadFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return tab;
    }

    private static View row(GameDownloadFragment tab, String title) {
        ListView list = (ListView) tab.getView().findViewById(R.id.game_list);
        // The version list arrives from the server asynchronously, and the ListView wraps its
        // adapter in a HeaderViewListAdapter, so the wait holds until the wrapped adapter exists
        // and has at least one row.
        StandIns.waitFor("the version list", 10000, () -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated anew from the adapter instead of being taken from the screen,
            // so the view reflects the adapter's state at this moment; the first test calls row()
            // again after the download to read the reset label.
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The download states the tab posts, as its own rows receive them. */
    public static class States {
        volatile GameDownloadFragment.DownloadState finished;

        @Subscribe
        public void onState(GameDownloadFragment.DownloadState state) {
            // States without a file are ignored, so finished is set only by one that names the
            // downloaded file.
            if (state.file != null) {
                finished = state;
            }
        }
    }

    @Test
    public void downloadFetchesThePackageFromTheServer() {
        GameDownloadFragment tab = showTab();
        View row = row(tab, "MCPE 0.16.0");
        assertEquals("tab download", ((TextView) row.findViewById(R.id.edition_tip)).getText().toString());
        States states = new States();
        // Registered before the click so that no state posted during the download is missed; the
        // finally block unregisters it so later tests do not deliver to a stale subscriber.
        EventBus.getDefault().register(states);
        try {
            int before = StandIns.api.gameDownloadCount("0.16.0");
            row.findViewById(R.id.download_mc_box).performClick();
            // The library hands its callbacks to the main thread a few milliseconds later.
            StandIns.waitFor("the finished download", 15000, () -> {
                // Each poll advances the paused main looper by 20 ms, so posts that are due get to
                // run; without this the subscriber is never called and the wait times out after 15
                // s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return states.finished != null;
            });
            // The server's counter for this version rose by exactly one, so the click caused a
            // single request for the package.
            assertEquals(before + 1, StandIns.api.gameDownloadCount("0.16.0"));
            assertTrue(states.finished.url.endsWith("/downloads/mcpe-0.16.0.apk"));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "zaltalix/download/mcpe-0.16.0.apk"), states.finished.file);
            // The row is back to its download label.
            assertEquals(tab.getString(R.string.ver_download1),
                    ((TextView) row(tab, "MCPE 0.16.0").findViewById(R.id.action_txt_box)).getText().toString());
        } finally {
            EventBus.getDefault().unregister(states);
        }
    }

    @Test
    public void downloadWaitsForWifi() {
        GameDownloadFragment tab = showTab();
        View row = row(tab, "MCPE 0.16.0");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switched after the tab is shown, since the network is checked on the tap.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        int before = StandIns.api.gameDownloadCount("0.16.0");
        row.findViewById(R.id.download_mc_box).performClick();
        // The refusal is a toast raised inside performClick, so it can be read at once.
        assertEquals(tab.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        StandIns.await(500, () -> false);
        // The server's count is unchanged after the pause, so no request for the package went out.
        assertEquals(before, StandIns.api.gameDownloadCount("0.16.0"));
    }
}
