/*
 * Captures overlay views into bitmaps and remembers the latest one. save uses that picture as the
 * screenshot's corner stamp when none is passed, so capture must run first for the remembered
 * picture to be there. A failed capture clears it.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Pictures of the overlay's own views (a game's result), kept to go with the game's screenshot
 * when it is shared.
 */
public class ScreenshotUtil {

    private static Bitmap last;

    /** Draws the view as it shows now; an unmeasured view gives no picture. */
    public static Bitmap capture(View view) {
        // A view not yet laid out has width or height 0, which createBitmap rejects; last is
        // cleared too, so an older picture is not stamped later.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            last = null;
            return null;
        }
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        last = picture;
        return picture;
    }

    public static Bitmap getLast() {
        return last;
    }

    /** Keeps the game's screenshot (with the given picture, else the last one, in its corner) and shares it when asked. */
    public static void save(String name, boolean success, Bitmap picture, boolean share) {
        com.duowan.mcbox.mconlinefloat.core.ScreenShotHelper.handleScreenShot(name, success,
                picture != null ? picture : last, share);
    }
}
