/*
 * Checks how online parameters change the home screen and the update flow. The parameters come
 * from a temporary properties file whose path is passed in a system property and are then fetched
 * the way the app's start fetches them. A second property sets the version code the update check
 * offers. Each test builds fresh MainActivity instances after setting these, and both properties
 * are cleared afterwards so that no test sees another's settings.
 */
package com.duowan.mcbox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Online parameters given by the run, the speed-test switch and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @After
    public void clearSettings() {
        System.clearProperty("umeng.online.config");
        System.clearProperty("umeng.update.versionCode");
    }

    /** Gives the online parameters as a run does, then fetches them as the app's start does. */
    private static void giveOnlineParams(String text) throws IOException {
        File file = File.createTempFile("online", ".properties");
        // Removed when the JVM exits, so repeated runs leave no files behind.
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.online.config", file.getPath());
        // Fetched at once so the parameters are in place before any activity is built.
        OnlineConfig.getInstance().fetchOnlineConfig();
    }

    private static boolean menuHas(MainActivity home, String label) {
        // Rows are read through the adapter's getView instead of the list's children, so entries
        // count even when no layout has placed them on screen.
        ListView entries = (ListView) home.findViewById(R.id.item_list_view);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            TextView name = (TextView) entries.getAdapter().getView(i, null, entries).findViewById(R.id.item_name);
            if (label.equals(name.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hideNetTestTakesTheSpeedTestOutOfTheMenu() throws IOException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label is taken from entry 2 of the resource array, so the test follows any change to
        // the menu's wording.
        String speedTest = home.getResources().getStringArray(R.array.slide_menu_items)[2];
        assertTrue(menuHas(home, speedTest));
        giveOnlineParams("hide_net_test=1\n");
        assertTrue(OnlineConfig.getInstance().isHideNetTest());
        // A new activity is built because the first one made its menu before the parameter was
        // given.
        assertFalse(menuHas(Robolectric.buildActivity(MainActivity.class).setup().get(), speedTest));
    }

    @Test
    public void aForcedUpdateClosesTheAppWhateverTheAnswer() throws IOException {
        giveOnlineParams("force_update=2\n");
        // The update check will offer version code 2, which with force_update=2 makes the offer
        // forced.
        System.setProperty("umeng.update.versionCode", "2");
        // Auto popup makes the update dialog appear on its own at start, so the latest dialog is
        // the offer.
        UmengUpdateAgent.setUpdateAutoPopup(true);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the forced update still closes the app, within 2 s.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("the app to close", 2000, home::isFinishing);

        // "Not now" leaves only the notice, whose OK closes the app too.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, so the notice is showing and the app has had every
        // chance to close before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theInstalledVersionAtTheForcedOneIsNotForced() throws IOException {
        giveOnlineParams("force_update=1\n");
        System.setProperty("umeng.update.versionCode", "2");
        UmengUpdateAgent.setUpdateAutoPopup(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ordinary check still offers the new version, but nothing closes the app.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any posted close run; the app still stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        // getParam returns the raw string, so the parameter is still present even though it forced
        // nothing.
        assertEquals("1", OnlineConfig.getInstance().getParam("force_update"));
    }
}
