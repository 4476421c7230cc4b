package com.duowan.mcbox.mconlinefloat;

import com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo.TeamSelectDialog;
import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * A three kingdoms room joined as a guest, in a process of its own (the room the guest stays in
 * would be another test's): the guest asks the host whether a round is on before the kingdoms.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeKingdomsGuestTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void aGuestWhoseHostGivesNoAnswerStillPicksAKingdom() throws Exception {
        // The host is a player whose overlay never answers the question.
        OverlayRoom room = OverlayRoom.join(31811, "Hal", 18);
        StandIns.waitFor("the kingdoms to pick", 20000, () -> ShadowDialog.getLatestDialog() instanceof TeamSelectDialog
                && ShadowDialog.getLatestDialog().isShowing());
        room.close();
    }
}
