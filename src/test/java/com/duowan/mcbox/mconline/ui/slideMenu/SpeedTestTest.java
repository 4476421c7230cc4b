/*
 * Robolectric tests of the speed test flow. SpeedActivity measures and then starts
 * SpeedResultActivity with the extras sumCount, failCount, netSpeed, ip, region and provider. The
 * result screen turns those extras into text, and SpeedShareActivity sends a screenshot path to
 * WeChat. The first test runs a real measurement once the lobby connection is up. The second
 * builds the result intent by hand to pin how missing values are shown. The third registers a
 * WeChat activity in Robolectric's package manager so the share intent has something to resolve
 * to.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/**
 * The speed test from the side menu, measured against the lobby's connector ping and the
 * IP-info route of the HTTP stand-in, its result screen and the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.setIpLocation("127.0.0.1", "Riverside", "Loopback Net");
    }

    /**
     * Runs SpeedActivity from the given intent and polls for up to 20000 for the activity it
     * starts. The assignment inside the lambda keeps the first intent that is not null, since
     * getNextStartedActivity removes it and a second call would return null. SpeedActivity must
     * finish itself as it hands over.
     */
    private static Intent resultOf(Intent speedTest) {
        SpeedActivity test = Robolectric.buildActivity(SpeedActivity.class, speedTest).setup().get();
        Intent[] result = new Intent[1];
        StandIns.waitFor("the result screen", 20000, () -> (result[0] = shadowOf(test).getNextStartedActivity()) != null);
        assertTrue(test.isFinishing());
        return result[0];
    }

    private static String text(SpeedResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sideMenuTestMeasuresTheLobbyAndShowsTheResult() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the session and the pomelo client must be connected, because the measurement pings
        // the lobby's connector.
        StandIns.waitFor("the lobby connection", 20000,
                () -> UserSession.getInstance().isConnectable() && PomeloClientManager.getInstance().isConnected());
        ListView menu = (ListView) home.findViewById(R.id.item_list_view);
        // The speed entry is found by its label, the third string of slide_menu_items, not by
        // position; every row is compared and the matching one is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item.findViewById(R.id.item_name)).getText().toString()
                    .equals(home.getResources().getStringArray(R.array.slide_menu_items)[2])) {
                menu.performItemClick(item, i, i);
            }
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SpeedActivity.class.getName(), open.getComponent().getClassName());

        Intent result = resultOf(open);
        assertEquals(SpeedResultActivity.class.getName(), result.getComponent().getClassName());
        // sent is the number of pings made; with a reachable lobby none fail, so failCount is 0
        // and netSpeed is positive.
        int sent = result.getIntExtra("sumCount", 0);
        assertTrue(sent > 0);
        assertEquals(0, result.getIntExtra("failCount", -1));
        assertTrue(result.getIntExtra("netSpeed", -1) > 0);

        SpeedResultActivity screen = Robolectric.buildActivity(SpeedResultActivity.class, result).setup().get();
        assertEquals("127.0.0.1", text(screen, R.id.ip_text));
        assertEquals("Riverside Loopback Net", text(screen, R.id.from_text));
        // The fail line is the percentage to one decimal followed by failed over sent; for
        // example, with 12 pings and none failed it reads "0.0% (0/12)".
        assertEquals("0.0% (0/" + sent + ")", text(screen, R.id.fail_count_text));
        // The speed line is the netSpeed extra followed by "kb/s", with no space.
        assertEquals(result.getIntExtra("netSpeed", -1) + "kb/s", text(screen, R.id.speed_text));

        // "Test again" starts a new test in place of the result.
        screen.findViewById(R.id.resume_net_speed_btn).performClick();
        // The started intent is taken and checked in the same line; finishing the result screen
        // makes the new test replace it.
        assertEquals(SpeedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultWithoutMeasurementsShowsUnknownAndTheBadLevel() {
        // What the test hands on when no echo came back and the IP lookup failed.
        Intent nothing = new Intent(RuntimeEnvironment.getApplication(), SpeedResultActivity.class)
                .putExtra("netSpeed", -1).putExtra("failCount", 100).putExtra("sumCount", 1)
                .putExtra("ip", "").putExtra("region", "").putExtra("provider", "");
        // With a speed of -1 and no IP data, each missing value shows as unkow_tip; the from line
        // still joins its two parts with a space.
        SpeedResultActivity screen = Robolectric.buildActivity(SpeedResultActivity.class, nothing).setup().get();
        String unknown = screen.getString(R.string.unkow_tip);
        assertEquals(unknown, text(screen, R.id.speed_text));
        assertEquals(unknown, text(screen, R.id.ip_text));
        assertEquals(unknown + " " + unknown, text(screen, R.id.from_text));
        // For this combination of values, the state line shows bad_desc_tip.
        assertEquals(screen.getString(R.string.bad_desc_tip), text(screen, R.id.state_text));
    }

    @Test
    public void shareSheetHandsTheScreenshotToWeChatAndClosesOnReturn() {
        // A WeChat app that takes shared pictures.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, filter);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SpeedShareActivity.class)
                .putExtra("shareSpeedShot", "/sdcard/speed.png");
        ActivityController<SpeedShareActivity> controller = Robolectric.buildActivity(SpeedShareActivity.class, start).setup();
        SpeedShareActivity sheet = controller.get();
        sheet.findViewById(R.id.weixin_circle_button).performClick();

        Intent shared = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals(Uri.parse("file:///sdcard/speed.png"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // Moments, not a chat.
        assertEquals(1, shared.getIntExtra("scene", -1));

        // Returning from WeChat is modelled by pause then resume, after which the sheet closes
        // itself.
        controller.pause().resume();
        assertTrue(sheet.isFinishing());
    }
}
