/*
 * Drives the lobby-to-overlay path from start to finish and renders the result. StandIns.start
 * runs once before the test. OverlayRoom.join brings up the room and its overlay, and
 * GameCore.playerJoins puts the player into the world; only after that are the panel opened and
 * its first menu picked. The test polls until the panel's texts include the player's name, then
 * prints those texts, lays the panel out, draws it into an ARGB bitmap and writes that bitmap as a
 * PNG.
 */
package com.duowan.mcbox.mconlinefloat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.GameCore;

/**
 * The second start command (README): with the stand-in servers up, the lobby starts, a second
 * player hosts a room on the stand-in server, the lobby's user joins it from the home screen, the
 * overlay starts from the intent the lobby sends, the host enters the world and the panel opens
 * on the room's players. Prints the texts the panel shows and saves it as target/overlay.png.
 * Not part of the test suite (run with -Dtest=StartOverlay).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOverlay {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void start() throws Exception {
        OverlayRoom room = OverlayRoom.join(29001, "Alice", 1);
        System.out.println("Joined room " + room.room.getId() + " (" + room.room.getName() + "), overlay "
                + room.overlay.getClass().getName());
        GameCore.playerJoins("Alice", 29001);
        View panel = room.openPanel();
        room.selectMenu(0);
        // Nothing is printed or drawn until the player's name shows among the panel's texts, which
        // gets up to 10000 ms.
        StandIns.waitFor("the room's players", 10000, () -> OverlayRoom.texts(panel).contains("Alice"));

        System.out.println("Panel:");
        for (String text : OverlayRoom.texts(panel)) {
            System.out.println("  " + text);
        }
        // Layout must come before createBitmap, because an unmeasured view reports width and
        // height 0 and Bitmap.createBitmap throws on a zero size.
        OverlayRoom.layout(panel);
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        File png = new File("target/overlay.png");
        // The try-with-resources block closes the stream even if compress throws. The target
        // directory must already exist, or the FileOutputStream constructor fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
