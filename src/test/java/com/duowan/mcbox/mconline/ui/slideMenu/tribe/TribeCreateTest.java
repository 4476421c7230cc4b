/*
 * Covers tribe creation across its three screens, plus the limit on how many tribes a player may
 * create. CreateTribeActivity takes the icon and name, CreateTribeEffectActivity the city, type,
 * tag and intro, and CreateTribeFinishActivity shows the new id and sends invitations. The screens
 * pass their input along through the TribeCreateData singleton, which is cleared first so that an
 * earlier test cannot leak into it. Each step hands over to the next through a started intent that
 * next() checks and builds, and every server side effect (IP location, picture storage, the tribe
 * record, pushes, VIP grants) is observed through StandIns.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.TribeCreateData;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.city.CityActivity;
import com.duowan.mconline.core.util.ToastUtils;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Creating a tribe in three steps: icon and name, city, type, tags and intro, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class TribeCreateTest {

    /**
     * Starts the shared servers once, before any test in the class.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Takes the next intent started by from, which removes it from Robolectric's queue, so a
     * second call sees the start after it. The intent must exist and name type, and the activity
     * is built from that same intent, so its extras arrive.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Builds a fresh row view for position with no recycled view and clicks the row itself, so the
     * click listener must sit on the adapter's view rather than on the grid's item-click.
     */
    static void click(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void aTribeIsCreatedWithAnUploadedIconAndAFriendIsInvited() throws Exception {
        // The IP location set here is what the second screen later shows as the located city; the
        // seeded labels fill the type and tag grids.
        Players.logInApp(24001, "Ann");
        StandIns.api.setIpLocation("127.0.0.1", "深圳", "test");
        TribeCreateData.getInstance().clear();
        Tribes.seedLabels();
        try (Players.Other bea = Players.other(24002, "Bea")) {
            Tribes.befriend(bea);

            CreateTribeActivity first = Robolectric.buildActivity(CreateTribeActivity.class).setup().get();
            // The next button appears only after the create info has loaded.
            StandIns.waitFor("the create info", 5000, () -> first.findViewById(R.id.next_btn).getVisibility() == View.VISIBLE);
            // The whole text is compared, so the screen must format the same string resource with
            // the arguments 0 and 1.
            assertEquals(first.getString(R.string.create_tribe_left_tip, 0, 1),
                    ((TextView) first.findViewById(R.id.create_tribe_left_tv)).getText().toString());

            // The icon: picked from the gallery, cropped into the app's images, uploaded.
            first.findViewById(R.id.tribe_icon).performClick();
            // Clicking the icon starts a gallery pick for a result, and answering it with a
            // content URI leads the screen to start a crop for a result.
            Intent pick = shadowOf(first).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(first).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            Intent crop = shadowOf(first).getNextStartedActivityForResult().intent;
            // The crop's "output" extra names the file where the cropped image is expected, so the
            // test writes the picture there itself, after mounting external storage and creating
            // the parent directories.
            File icon = new File(((Uri) crop.getParcelableExtra("output")).getPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            icon.getParentFile().mkdirs();
            byte[] picture = "the tribe's icon".getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(icon)) {
                out.write(picture);
            }
            // The crop result carries no data, so the screen has to read the image from the output
            // file.
            shadowOf(first).receiveResult(crop, Activity.RESULT_OK, null);
            // iconUrl turns non-empty only after the upload succeeds; the stored bytes are then
            // looked up in the "mconlinepicture" bucket under the cropped file's name.
            StandIns.waitFor("the icon upload", 10000, () -> !TribeCreateData.getInstance().iconUrl.isEmpty());
            assertArrayEquals(picture, StandIns.api.overlay().bs2File("mconlinepicture", icon.getName()));

            ((EditText) first.findViewById(R.id.tribe_name_edv)).setText("Builders");
            first.findViewById(R.id.next_btn).performClick();
            // The name is set before next is clicked, and next() then checks that the effect
            // screen was started.
            CreateTribeEffectActivity second = next(first, CreateTribeEffectActivity.class);

            // The city the HTTP API locates, then another one picked from the city list.
            StandIns.waitFor("the located city", 5000, () -> "深圳".equals(TribeCreateData.getInstance().city));
            second.findViewById(R.id.switch_city_btn).performClick();
            // The city switch is read twice: the plain started intent builds CityActivity, and the
            // for-result record below is what receiveResult needs to route the reply back to
            // second.
            Intent toCities = shadowOf(second).getNextStartedActivity();
            CityActivity cities = Robolectric.buildActivity(CityActivity.class, toCities).setup().get();
            ListView list = (ListView) cities.findViewById(R.id.list_view);
            // The full list holds more than ten cities, while the one typed character must narrow
            // the filtered list to exactly one.
            assertTrue(list.getAdapter().getCount() > 10);
            ((EditText) cities.findViewById(R.id.input_ev)).setText("杭");
            ListView filtered = (ListView) cities.findViewById(R.id.filter_list_view);
            assertEquals(1, filtered.getAdapter().getCount());
            // Clicking the name view in the filtered row sets the screen's result, carrying the
            // chosen city in the "result" extra.
            filtered.getAdapter().getView(0, null, filtered).findViewById(R.id.name).performClick();
            assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("result"));
            shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    shadowOf(cities).getResultIntent());
            assertEquals("杭州", ((TextView) second.findViewById(R.id.city_tv)).getText().toString());

            // A type, a tag and the intro.
            second.findViewById(R.id.next_btn).performClick();
            // With no type chosen, next only shows a toast and starts nothing.
            assertEquals(second.getString(R.string.select_tribe_tip), ShadowToast.getTextOfLatestToast());
            click((GridView) second.findViewById(R.id.tribe_type_gridview), 0);
            click((GridView) second.findViewById(R.id.tribe_tag_gridview), 0);
            ((EditText) second.findViewById(R.id.tribe_desc_edv)).setText("We build castles");
            second.findViewById(R.id.next_btn).performClick();
            // Creating the tribe is a server round trip, so the test first peeks at the start
            // without taking it, and next() then consumes it.
            StandIns.waitFor("the new tribe", 5000, () -> shadowOf(second).peekNextStartedActivity() != null);
            CreateTribeFinishActivity finish = next(second, CreateTribeFinishActivity.class);
            TextView idText = (TextView) finish.findViewById(R.id.tribe_id_tv);
            // All non-digits are stripped from the shown id, so a text such as "ID: 1234" gives
            // 1234.
            long tribeId = Long.parseLong(idText.getText().toString().replaceAll("\\D", ""));
            // The creator's identity code is 0, while a member who was accepted gets 1 in the
            // other tests.
            assertEquals(0, StandIns.game.tribes.identityOf(tribeId, 24001));
            // Bea reads the tribe through the game request, which shows that the name, city, intro
            // and icon reached the server.
            JsonObject group = bea.request("tribe.tribeHandler.getTribeBaseInfo", "tribeId", tribeId).getAsJsonObject("group");
            assertEquals("Builders", group.get("name").getAsString());
            assertEquals("杭州", group.get("city").getAsString());
            assertEquals("We build castles", group.get("description").getAsString());
            // The icon URL is a fixed prefix followed by the uploaded file's name.
            assertEquals("http://pictures.example/" + icon.getName(), group.get("icon").getAsString());

            // The friend is invited: the invitation reaches them.
            ListView friends = (ListView) finish.findViewById(R.id.player_listview);
            // Bea is the only friend, so row 0 is hers, and clicking it selects her for the
            // invitation.
            friends.getAdapter().getView(0, null, friends).performClick();
            finish.findViewById(R.id.invite_btn).performClick();
            JsonObject invite = bea.awaitPush("onTribeNotice").getAsJsonObject("data");
            // Notice type 2 is the invitation, whereas an application arrives with type 1 in the
            // detail test.
            assertEquals(2, invite.get("type").getAsInt());
            assertEquals(tribeId, invite.get("groupId").getAsLong());
        }
    }

    @Test
    public void aPlayerWhoIsNoVipAtTheLimitIsOfferedTheVipScreen() {
        Players.logInApp(24011, "Cal");
        Tribes.create("First");
        CreateTribeActivity first = Robolectric.buildActivity(CreateTribeActivity.class).setup().get();
        StandIns.waitFor("the create info", 5000, () -> first.findViewById(R.id.next_btn).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.next_btn).performClick();
        // At the limit, next shows the count error toast instead of starting the next screen.
        assertEquals(first.getString(R.string.create_tribe_count_error), ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.tv_more_privilege).performClick();
        // The privilege link starts VipHomeActivity.
        assertEquals(VipHomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A VIP may create more: the same screen lets them on.
        StandIns.api.pay.grantVip(24011, 30);
        // A new screen is built after the grant, because the first one loaded its create info
        // before Cal became a VIP.
        ActivityController<CreateTribeActivity> again = Robolectric.buildActivity(CreateTribeActivity.class).setup();
        StandIns.waitFor("the create info", 5000, () -> again.get().findViewById(R.id.next_btn).getVisibility() == View.VISIBLE);
        ToastUtils.cancel();
        // With VIP, the left tip is formatted with 1 and 4.
        assertEquals(again.get().getString(R.string.create_tribe_left_tip, 1, 4),
                ((TextView) again.get().findViewById(R.id.create_tribe_left_tv)).getText().toString());
    }
}
