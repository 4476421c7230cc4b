/*
 * Turns the game's raw screenshot file into a saved PNG, optionally stamped with a corner picture
 * and shared. The steps run in order: decode, copy, stamp, write, toast, share. A failure before
 * the write completes shows the failure toast and stops, so nothing is shared unless the file was
 * written.
 */
package com.duowan.mcbox.mconlinefloat.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a screenshot the game took (NativeBridge.takeScreenShot): the picture goes to
 * zaltalix/images as <name>_<time>.png, with the float logo drawn in its corner when the float was
 * kept out of the shot, and can be offered to other apps.
 */
public class ScreenShotHelper {

    /**
     * Sharing, when asked, goes through the system chooser.
     */
    public static void handleScreenShot(String name, boolean success, Bitmap logo, boolean share) {
        handleScreenShot(name, success, logo, share, null);
    }

    /** As above; the picture is offered to the app of that package when one is given. */
    public static void handleScreenShot(String name, boolean success, Bitmap logo, boolean share, String target) {
        // A failed capture and an unreadable file both give null here and end the same way.
        Bitmap shot = success ? BitmapFactory.decodeFile(NativeBridge.getScreenShotFile().getAbsolutePath()) : null;
        if (shot == null) {
            ToastUtils.show(R.string.screen_shot_fail_tip);
            return;
        }
        // A decoded bitmap is immutable by default and a Canvas needs a mutable one, so the
        // picture is copied as ARGB_8888 before anything is drawn on it.
        Bitmap picture = shot.copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            // The logo's top-left is placed so its bottom-right meets the picture's; for a
            // 1920x1080 shot and a 200x100 logo it goes at (1720, 980).
            new Canvas(picture).drawBitmap(logo, picture.getWidth() - logo.getWidth(),
                    picture.getHeight() - logo.getHeight(), null);
        }
        File dir = new File(FileUtils.getAppDir(), "images");
        dir.mkdirs();
        // The millisecond time keeps two shots with the same name from overwriting each other.
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtils.show(R.string.screen_shot_fail_tip);
            return;
        }
        ToastUtils.show(AppContext.getApplication().getString(R.string.screen_shot_saved_tip, file.getAbsolutePath()));
        if (share) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // A non-empty package sends straight to that app; null or an empty string lets the
            // user choose.
            if (target != null && !target.isEmpty()) {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity.
                AppContext.getApplication().startActivity(send.setPackage(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                AppContext.getApplication().startActivity(Intent.createChooser(send, null)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
