/*
 * Runs the app's start path against StandIns with two rooms already hosted, then dumps what the
 * home screen shows. servers starts StandIns once per class, sets an announcement and has two
 * OtherPlayer instances host rooms before any activity exists. start then drives the launcher
 * StartActivity, takes the intent it starts and builds MainActivity from it. It polls with
 * StandIns.waitFor until the banner and both rooms appear. Only then does it walk the view tree
 * for texts and render the decor view to a PNG.
 */
package com.duowan.mcbox.zaltalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): boots the Application from the manifest and the launcher with the
 * stand-in servers up (two other players host a room each), lets the splash hand over to the home
 * screen, waits for the room list to show those rooms, prints the texts the screen shows and saves
 * it as target/home.png. Not part of the test suite (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** Kept for the whole run: a room ends when its host's connection goes away. */
    private static final OtherPlayer[] hosts = new OtherPlayer[2];

    @BeforeClass
    public static void servers() throws IOException {
        // StandIns must be up before the announcement and the rooms are set on it, since both
        // calls go through it.
        StandIns.start();
        StandIns.api.setAnnouncement("welcome", "欢迎来到联机大厅，房间已开放！", 0);
        // Two other players host a room each on the stand-in before the app starts.
        hosts[0] = new OtherPlayer(20001);
        hosts[0].host("Sky castle", "0.14.1.0", 4, "", 5);
        hosts[1] = new OtherPlayer(20002);
        hosts[1].host("Parkour night", "0.14.1.0", 6, "1234", 5);
    }

    @Test
    public void start() throws IOException {
        // A MAIN/LAUNCHER intent makes StartActivity see the same intent it would get from the
        // home launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda stores it in the
        // one-slot array as soon as it shows up. A plain local could not be assigned inside the
        // lambda.
        StandIns.waitFor("the splash to hand over", 5000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        // The home screen is built from the splash's own intent, so any extras the splash passes
        // along reach MainActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        View banner = home.findViewById(R.id.announcement_rect);
        StandIns.waitFor("the announcement", 5000, () -> banner.getVisibility() == View.VISIBLE);
        ListView rooms = (ListView) home.findViewById(R.id.game_listview);
        // The list carries header views, so its adapter is a HeaderViewListAdapter. Only the
        // wrapped adapter counts rooms, and 2 matches the two hosts.
        StandIns.waitFor("the rooms", 10000, () -> ((HeaderViewListAdapter) rooms.getAdapter()).getWrappedAdapter().getCount() == 2);
        // Drains main-looper work posted after the last poll, so the printed texts and the picture
        // match the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("Screen: " + home.getClass().getName());
        printTexts(home.getWindow().getDecorView());
        File png = new File("target/home.png");
        save(home, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. Texts under a GONE or
     * INVISIBLE parent are therefore never printed, even if the children are VISIBLE.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Relies on the decor view already being laid out. Bitmap.createBitmap throws on a width or
     * height of 0, so this must run after setup and idle.
     */
    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode drawing onto this canvas fills in real pixels, not an empty
        // bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
