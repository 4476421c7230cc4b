/*
 * Drives WobUpdateManager's check, download and install under Robolectric against the StandIns
 * netcraft host, reading the results from the ints the manager posts on the event bus. Before each
 * test, external storage is mounted and Events is registered. After it, any launcher screen is
 * destroyed, Events is unregistered, and versions 2 and 3 are withdrawn so the next test starts
 * from the base served build. check and awaitDownloadEnd turn the posted ints into blocking steps,
 * and installServedGame runs a whole update without a screen.
 */
package com.duowan.mcbox.mconline.wobupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.NetcraftGameLauncherActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.wobupdate.bean.GameUpdateInfo;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.util.AppContext;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Netcraft's self-update (WobUpdateManager) against the game's stand-in host: check, download,
 * install, and how a check's answer is told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class NetcraftUpdateTest {
    /**
     * Build directory from the netcraft.package.dir property, published as the files of each later
     * version.
     */
    private static final File GAME_BUILD = new File(System.getProperty("netcraft.package.dir"));

    /** What the manager posts. */
    public static class Events {
        /**
         * Update types in the order the manager posts them; check reads the first one added after
         * its call.
         */
        final List<Integer> updates = new ArrayList<>();
        final List<Integer> downloads = new ArrayList<>();

        @Subscribe
        public void on(WobUpdateManager.GameUpdateBus bus) {
            updates.add(bus.updateType);
        }

        @Subscribe
        public void on(WobUpdateManager.GameDownloadBus bus) {
            downloads.add(bus.downloadType);
        }
    }

    private final Events events = new Events();
    private ActivityController<NetcraftGameLauncherActivity> screen;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void listen() {
        // Downloads need mounted storage; downloadNeedsSharedStorage removes it and expects -2.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EventBusHelper.register(events);
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.destroy();
        }
        EventBusHelper.unregister(events);
        // The tests publish versions 2 and 3; withdrawing both leaves only the base build for the
        // next test.
        StandIns.api.netcraft().withdraw(2);
        StandIns.api.netcraft().withdraw(3);
    }

    /** Installs the package the game's host serves, as the update buttons do. */
    public static void installServedGame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicReference<GameUpdateInfo> info = new AtomicReference<>();
        // Here the check's answer is taken from its subscriber rather than from the bus, and is
        // passed straight to startUpdate.
        WobUpdateManager.getInstance().checkUpdate().subscribe(info::set, Throwable::printStackTrace);
        StandIns.waitFor("the update check", 10000, () -> info.get() != null);
        WobUpdateManager.getInstance().startUpdate(info.get());
        // Done once the manager is idle and reports an installed version; 20 seconds covers both
        // the download and the install.
        StandIns.waitFor("the install", 20000, () -> !WobUpdateManager.getInstance().isUpdating()
                && !WobUpdateManager.getInstance().getInstalledVersion().isEmpty());
    }

    private NetcraftGameLauncherActivity open() {
        screen = Robolectric.buildActivity(NetcraftGameLauncherActivity.class).setup();
        return screen.get();
    }

    private int check() {
        int before = events.updates.size();
        WobUpdateManager.getInstance().checkUpdate();
        // Counting from the size before the call keeps earlier answers from satisfying the wait;
        // the first new answer is returned even if more arrive.
        StandIns.waitFor("the check", 10000, () -> events.updates.size() > before);
        return events.updates.get(before);
    }

    private void awaitDownloadEnd() {
        // Either 4 or -1 ends the wait. A list still holding an earlier download's value would end
        // it at once, hence the clear before the second download.
        StandIns.waitFor("the download to end", 20000, () -> events.downloads.contains(4) || events.downloads.contains(-1));
    }

    @Test
    public void checkThenUpdateInstallsTheServedGame() {
        NetcraftGameLauncherActivity screen = open();
        screen.findViewById(R.id.btn_check_update).performClick();
        // ProgressDialog extends AlertDialog, so the progress dialog shown during the check is
        // excluded and only the answer dialog matches.
        StandIns.waitFor("the update dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        TextView progress = (TextView) screen.findViewById(R.id.txt_progress);
        StandIns.waitFor("the install", 20000, () -> progress.getText().toString().equals("更新安装完成"));
        // The served build installs as version 1.0.0 and leaves both the native library and the
        // package file on disk.
        assertEquals("当前版本：1.0.0", ((TextView) screen.findViewById(R.id.txt_install_info)).getText().toString());
        assertTrue(new File(FileUtils.getLibDir(screen), "libyworld.so").isFile());
        assertTrue(FileUtils.getApkFile(screen).isFile());

        screen.findViewById(R.id.btn_check_update).performClick();
        // With the served build installed, a second check only shows a toast.
        StandIns.waitFor("the second check", 10000, () -> "当前版本为最新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkTellsOfferedFailedAndRequiredUpdatesApart() {
        // Trace: nothing installed answers 3; after the download, 0; a published 1.1.0 answers 2;
        // with it withdrawn, the download posts -1 and 1.0.0 stays; the same 1.1.0 published again
        // now answers 1; a forced 1.2.0 answers 3.
        assertEquals(3, check());
        WobUpdateManager.getInstance().startDownload();
        awaitDownloadEnd();
        assertEquals(0, check());

        StandIns.api.netcraft().publish(2, "1.1.0", false, "Faster", GAME_BUILD);
        assertEquals(2, check());
        StandIns.api.netcraft().withdraw(2);
        events.downloads.clear();
        WobUpdateManager.getInstance().startDownload();
        awaitDownloadEnd();
        // The last post, not just any post, must be -1; the clear left only this download's
        // values.
        assertEquals(-1, (int) events.downloads.get(events.downloads.size() - 1));
        assertEquals("1.0.0", WobUpdateManager.getInstance().getInstalledVersion());

        StandIns.api.netcraft().publish(2, "1.1.0", false, "Faster", GAME_BUILD);
        assertEquals(1, check());
        StandIns.api.netcraft().publish(3, "1.2.0", true, "Must have", GAME_BUILD);
        assertEquals(3, check());
    }

    @Test
    public void downloadNeedsSharedStorage() {
        // A check first gives the manager an answer to download from.
        check();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WobUpdateManager.getInstance().startDownload();
        StandIns.waitFor("the answer", 5000, () -> events.downloads.contains(-2));
        // Failing before any download leaves nothing installed, so the version is the empty
        // string.
        assertEquals("", WobUpdateManager.getInstance().getInstalledVersion());
    }

    @Test
    public void installingAMissingPackageFails() {
        NetcraftGameLauncherActivity screen = open();
        // This test downloads nothing first, so the install button fails and leaves neither a
        // version nor a package file.
        screen.findViewById(R.id.btn_install_test).performClick();
        TextView state = (TextView) screen.findViewById(R.id.demo_state);
        StandIns.waitFor("the install", 10000, () -> state.getText().toString().equals("更新安装失败"));
        assertTrue(WobUpdateManager.getInstance().getInstalledVersion().isEmpty());
        assertTrue(!FileUtils.getApkFile(AppContext.getApplication()).exists());
    }
}
