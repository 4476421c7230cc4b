/*
 * Robolectric tests that drive the about, FAQ, honor-user, player-group and feedback screens. Each
 * test builds an activity, clicks its views, and reads what Robolectric's shadows record for
 * toasts, dialogs and popup windows. Setting the umeng.update.* system properties turns the update
 * check's "latest version" toast into an offer dialog, and clearSettings removes the version code
 * after each test. The feedback test first waits for the visitor login that app start makes
 * against the servers StandIns.start brings up, so the session has a user id to attach.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu.HonorUsersActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu.UserGroupInfoActivity;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** About (with the update check), the FAQ twins, honor users, the player group and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpTest {

    /**
     * Runs once before any test of the class, and a thrown IOException fails every test in it.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Runs after every test, even a failed one, so a leftover version code cannot make a later
     * update check find an update.
     */
    @After
    public void clearSettings() {
        System.clearProperty("umeng.update.versionCode");
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0-official", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());

        // With no version code set, the manual check finds nothing newer and reports it by toast,
        // which ShadowToast keeps as the latest toast.
        about.findViewById(R.id.manual_check_update).performClick();
        assertEquals(about.getString(R.string.umeng_update_latest_version_tip), ShadowToast.getTextOfLatestToast());

        // Version code 7 with version name 2.0 makes the second click show an AlertDialog titled
        // with the offered name, "2.0".
        System.setProperty("umeng.update.versionCode", "7");
        System.setProperty("umeng.update.version", "2.0");
        about.findViewById(R.id.manual_check_update).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("2.0", shadowOf(offer).getTitle().toString());
        // Removes the version name and calls UmengUpdateAgent.setDefault so other tests do not
        // carry the offer settings; the version code is left to clearSettings.
        System.clearProperty("umeng.update.version");
        UmengUpdateAgent.setDefault();
    }

    @Test
    public void bothFaqScreensShowTheAnswersAndClose() {
        // Two FaqActivity classes from different packages are both built, so closing one can be
        // shown not to finish the other.
        FaqActivity menuFaq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu.FaqActivity aboutFaq =
                Robolectric.buildActivity(com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu.FaqActivity.class).setup().get();
        assertEquals(aboutFaq.getString(R.string.nomral_question), ((TextView) aboutFaq.findViewById(R.id.title)).getText().toString());
        // The about-menu FAQ's cancel button finishes only that activity, and the menu FAQ stays
        // open.
        aboutFaq.findViewById(R.id.cancel_btn).performClick();
        assertTrue(aboutFaq.isFinishing());
        assertFalse(menuFaq.isFinishing());

        HonorUsersActivity honor = Robolectric.buildActivity(HonorUsersActivity.class).setup().get();
        honor.findViewById(R.id.back_btn).performClick();
        assertTrue(honor.isFinishing());
    }

    @Test
    public void thePlayerGroupsCodeDropsDownAndClosesOnATap() {
        UserGroupInfoActivity group = Robolectric.buildActivity(UserGroupInfoActivity.class).setup().get();
        ImageView qr = (ImageView) group.findViewById(R.id.qr_btn);
        // Clicking the QR image opens a popup and switches the image to its pressed drawable;
        // getCreatedFromResId tells which drawable resource the view now holds.
        qr.performClick();
        PopupWindow popup = shadowOf(group.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.player_group_qr_press, shadowOf(qr.getDrawable()).getCreatedFromResId());

        // A tap on the popup's vacant_rect dismisses it and puts back the normal drawable.
        popup.getContentView().findViewById(R.id.vacant_rect).performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.player_group_qr_normal, shadowOf(qr.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void feedbackFromTheMenuCarriesTheUser() {
        // Waits up to 10 s for the start's visitor login, because the feedback entry records the
        // session's user id.
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) home.findViewById(R.id.item_list_view);
        // Row 5 of the slide menu's list opens the feedback dialog; getView builds that row so
        // performItemClick can pass it with position and id 5.
        entries.performItemClick(entries.getAdapter().getView(5, null, entries), 5, 5);

        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its decor view rather than by id.
        EditText text = findEditText(feedback.getWindow().getDecorView());
        text.setText("The room list is slow");
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the send button finishes before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The first entry is stored under index 0, as feedback_0 for the text and user_0_user_id
        // for the user id written as a decimal string.
        SharedPreferences sent = home.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        assertEquals("The room list is slow", sent.getString("feedback_0", null));
        assertEquals(String.valueOf(UserSession.getInstance().getUserId()), sent.getString("user_0_user_id", null));
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null when the
     * tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
