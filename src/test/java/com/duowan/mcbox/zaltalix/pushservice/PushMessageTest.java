/*
 * Checks how MiPushHandleActivity reacts to a tapped push: the message JSON arrives as the "body"
 * extra, and the screen starts whatever its after_open field names. tap builds the screen, drains
 * the main looper and returns the next started intent. That intent is null when the message opens
 * nothing. Each test decodes the intent it gets back, and one goes on to build the opened
 * ProductPushDialogActivity.
 */
package com.duowan.mcbox.zaltalix.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.dialog.ProductPushDialogActivity;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.slideMenu.AboutActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A tapped push message, handed in as the push channel does, opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Only StandIns.start is needed here, since the push handling reads no room or account data
     * set up by other tests.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** Taps a notification whose message is body; returns what it opened, or null. */
    private static Intent tap(String body) {
        // The message travels only in the "body" extra, as a raw JSON string, so the screen has to
        // parse it itself.
        Intent click = new Intent().putExtra("body", body);
        MiPushHandleActivity screen = Robolectric.buildActivity(MiPushHandleActivity.class, click).setup().get();
        // Any start posted to the main looper during creation lands before the intent queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aMessageNamingAScreenOpensItWithItsExtras() {
        // after_open "go_activity" picks the class named in body.activity. Every key of the
        // top-level "extra" object should come back as a string extra of the started intent.
        Intent opened = tap("{\"msg_id\":\"m1\",\"body\":{\"after_open\":\"go_activity\",\"activity\":\""
                + AboutActivity.class.getName() + "\"},\"extra\":{\"from\":\"push\"}}");
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));
    }

    @Test
    public void receivedProductsAreListedInTheProductsDialog() {
        // custom is a JSON string that itself holds a JSON array. It is escaped once for JSON and
        // once for Java, so the app has to parse it a second time to get the products.
        Intent opened = tap("{\"body\":{\"after_open\":\"go_custom\",\"custom\":"
                + "\"[{\\\"name\\\":\\\"Gem\\\",\\\"count\\\":3},{\\\"name\\\":\\\"Sword\\\",\\\"count\\\":1}]\"}}");
        assertEquals(ProductPushDialogActivity.class.getName(), opened.getComponent().getClassName());

        ProductPushDialogActivity dialog = Robolectric.buildActivity(ProductPushDialogActivity.class, opened).setup().get();
        // The count suffix appears only above one: Gem with 3 gives "Gem x 3", Sword with 1 gives
        // just "Sword". Each line ends with a newline, the last one included.
        assertEquals("Gem x 3\nSword\n", ((TextView) dialog.findViewById(R.id.txt_pro_info)).getText().toString());
        dialog.findViewById(R.id.btn_action).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aWebMessageOpensItsPageAndABrokenOneOpensNothing() {
        // go_url turns into an ACTION_VIEW intent whose data is the url string unchanged.
        Intent opened = tap("{\"body\":{\"after_open\":\"go_url\",\"url\":\"http://127.0.0.1/news\"}}");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/news", opened.getDataString());

        // Text that is not JSON starts nothing, and neither does go_custom with an empty product
        // array. Both return null from tap.
        assertNull(tap("not json"));
        assertNull(tap("{\"body\":{\"after_open\":\"go_custom\",\"custom\":\"[]\"}}"));
    }
}
