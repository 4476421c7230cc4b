/*
 * Robolectric tests of ToolsBoxActivity's six-cell grid. Cells 0 to 3 start app screens, cell 5
 * opens the tutorials in WebViewActivity, and cell 4 either starts the tools app when it is
 * installed or offers its download and an app store link. StandIns.api publishes TOOLS_APK once,
 * so the download test can compare the saved file byte for byte and check the server's download
 * count. Before every test, LoadingDialog's static field is cleared. The last test checks that
 * GameSettingActivity keeps its memory setting across instances.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.mctoolresource.MelvaTorDownloadDialog;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** H3, the toolbox: each tool opens its screen, the tools app or its download. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBoxActivityTest {
    /**
     * Package the toolbox launches when it is installed and asks the app store for otherwise.
     */
    private static final String TOOLS_APP = "com.duowan.groundhog.mctools";
    /**
     * Fixed bytes served as the tools app package and expected back in the downloaded file.
     */
    private static final byte[] TOOLS_APK = "tools app package".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.publishToolsApp(TOOLS_APK);
    }

    /**
     * The one loading dialog is kept in a static; one that an earlier test's screen left showing
     * went with that test's app, so the toolbox, which hides it on resume, must not find it.
     */
    @Before
    public void forgetAnEarlierAppsLoadingDialog() throws ReflectiveOperationException {
        // The field is private, so it is reached by reflection; set(null, null) clears the static
        // value.
        Field dialog = LoadingDialog.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /** The host opens the toolbox with a plain Intent. */
    private static ToolsBoxActivity open() {
        // The Intent carries no extras.
        return Robolectric.buildActivity(ToolsBoxActivity.class, new Intent()).setup().get();
    }

    /**
     * Builds the cell's view afresh from the adapter and clicks it, then returns the intent that
     * was started, or null when the tap started no activity, which offer relies on.
     */
    private static Intent tap(ToolsBoxActivity box, int cell) {
        GridView grid = (GridView) box.findViewById(R.id.tools_box_rv);
        grid.getAdapter().getView(cell, null, grid).performClick();
        return shadowOf(box).getNextStartedActivity();
    }

    @Test
    public void eachToolOpensItsScreen() throws IOException {
        ToolsBoxActivity box = open();
        assertEquals(box.getString(R.string.tools_box), ((TextView) box.findViewById(R.id.title)).getText().toString());
        // Six cells in all; cell 4 depends on whether the tools app is installed and is tested
        // separately.
        assertEquals(6, ((GridView) box.findViewById(R.id.tools_box_rv)).getAdapter().getCount());
        assertEquals(ModifyGameNameActivity.class.getName(), tap(box, 0).getComponent().getClassName());
        assertEquals(SpeedActivity.class.getName(), tap(box, 1).getComponent().getClassName());
        assertEquals(GameSettingActivity.class.getName(), tap(box, 2).getComponent().getClassName());
        assertEquals(MapRecoveryActivity.class.getName(), tap(box, 3).getComponent().getClassName());

        // The tutorials open in the web screen, from the web host.
        Intent tutorial = tap(box, 5);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, tutorial).setup();
        WebViewActivity web = screen.get();
        assertEquals(box.getString(R.string.online_course_text), ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // Robolectric's WebView shadow records the last URL loaded; it must be the lobby.web.url
        // system property followed by /api/course/list.do.
        String page = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(System.getProperty("lobby.web.url") + "/api/course/list.do", page);
        // Fetching that URL over HTTP checks that the web host serves the route, not just that the
        // screen built the address.
        assertTrue(IOUtils.toString(new URL(page), StandardCharsets.UTF_8).contains("list.do"));
        // Destroying the screen releases its web view before the next test.
        screen.destroy();
    }

    @Test
    public void skinsOpenTheToolsAppWhenItIsInstalled() {
        // Registering the tools app's main activity makes it look installed to the toolbox.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(TOOLS_APP, TOOLS_APP + ".activity.MainActivity"));
        ActivityController<ToolsBoxActivity> controller = Robolectric.buildActivity(ToolsBoxActivity.class, new Intent()).setup();
        Intent tools = tap(controller.get(), 4);
        assertEquals(new ComponentName(TOOLS_APP, TOOLS_APP + ".activity.MainActivity"), tools.getComponent());
        // The launch intent's baseType and classType extras are pinned to the values the toolbox
        // sends.
        assertEquals(3, tools.getIntExtra("baseType", 0));
        assertEquals(0, tools.getIntExtra("classType", -1));
        // The wait shown while the tools app starts is gone when the player comes back.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Pause and resume model the player returning from the tools app, which dismisses the wait
        // dialog.
        controller.pause().resume();
        assertFalse(wait.isShowing());
    }

    /** Taps skins without the tools app and waits for the download offer that the config links. */
    private static MelvaTorDownloadDialog offer(ToolsBoxActivity box) {
        // No activity starts here; the offer appears later, once the configuration with the link
        // has loaded.
        assertEquals(null, tap(box, 4));
        StandIns.waitFor("the download offer", 10000, () -> ShadowDialog.getLatestDialog() instanceof MelvaTorDownloadDialog);
        return (MelvaTorDownloadDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutTheToolsAppItsPackageIsDownloadedAndInstalled() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // ShadowStatFs reports free blocks on external storage so the download library finds room
        // to save the package.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The system binds the download library's service for the app; in one JVM the app's side
        // takes the library's message flow back from that service, as in its own process.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(bind));
        // MessageSnapshotGate is the receiver for the library's message flow on the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ToolsBoxActivity box = open();
        Dialog dialog = offer(box);
        int before = StandIns.api.toolsAppDownloadCount();
        dialog.findViewById(R.id.melvator_download_btn).performClick();
        // The offer dialog closes as soon as the download starts.
        assertFalse(dialog.isShowing());

        StandIns.waitFor("the installer", 15000, () -> {
            // Each poll advances the main looper by 20 ms so the download library's callbacks
            // posted there get to run; without idling, the installer intent could never be
            // started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the saved file, which must hold exactly the bytes
        // StandIns.api served.
        assertArrayEquals(TOOLS_APK, FileUtils.readFileToByteArray(new File(install.getData().getPath())));
        // The server's count grows by exactly one, so the package came from it during this test.
        assertEquals(before + 1, StandIns.api.toolsAppDownloadCount());
    }

    @Test
    public void theStoreButtonOpensTheToolsAppsPageInAnAppStore() {
        // A market: VIEW filter on an activity in some store package gives the store button
        // something to resolve to.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
        ToolsBoxActivity box = open();
        Dialog dialog = offer(box);
        dialog.findViewById(R.id.melvator_market_btn).performClick();

        Intent page = shadowOf(box).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + TOOLS_APP), page.getData());
        // The intent is aimed at the one store package that was registered.
        assertEquals("com.example.store", page.getPackage());
    }

    @Test
    public void theLaunchSettingIsKept() {
        ActivityController<GameSettingActivity> first = Robolectric.buildActivity(GameSettingActivity.class).setup();
        CheckBox memory = (CheckBox) first.get().findViewById(R.id.memory_optimise_cb);
        // On a fresh install the memory option starts checked.
        assertTrue(memory.isChecked());
        memory.performClick();
        // The first screen goes through pause, stop and destroy before a second instance reads the
        // setting, so only what the first screen stored can change it.
        first.pause().stop().destroy();

        GameSettingActivity again = Robolectric.buildActivity(GameSettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.memory_optimise_cb)).isChecked());
    }
}
