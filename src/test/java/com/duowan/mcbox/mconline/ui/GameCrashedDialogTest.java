package com.duowan.mcbox.mconline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.switchversion.DownloadGameActivity;
import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The notice that the game crashed, started as the host starts a declared screen. */
@RunWith(RobolectricTestRunner.class)
public class GameCrashedDialogTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void switchVersionOpensTheVersionListAndCloses() {
        GameCrashedDialogActivity notice = Robolectric.buildActivity(GameCrashedDialogActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Compared with the resource text instead of a literal, so a change of wording does not
        // break the test.
        assertEquals(notice.getString(R.string.game_crash_warning_txt),
                ((TextView) dialog.findViewById(R.id.msg_textview)).getText().toString());

        dialog.findViewById(R.id.ok_button2).performClick();
        // Robolectric records the start instead of opening the screen, so the intent's component
        // names the target.
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(DownloadGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSwitching() {
        GameCrashedDialogActivity notice = Robolectric.buildActivity(GameCrashedDialogActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Runs any work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means that cancel started nothing.
        assertNull(shadowOf(notice).getNextStartedActivity());
        assertTrue(notice.isFinishing());
    }
}
