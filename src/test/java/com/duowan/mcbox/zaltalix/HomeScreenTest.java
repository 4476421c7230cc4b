package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;
import com.duowan.mcbox.mconline.ui.StartActivity;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.zaltalix.core.cache.UserSession;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The app's start: splash, home screen, its banner, menu, search and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void splashOpensHomeAndHandsOnTheRoomDeepLink() {
        // The deep link carries room 7, which must arrive on the search screen as the int extra
        // roomId.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("zaltalix://mcbox/roomId/7"));
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The hand-over may come after setup, so the next started activity is polled and kept in
        // the array for the checks below.
        StandIns.waitFor("the splash to hand over", 5000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built with the splash's intent, so it receives the deep link and immediately
        // starts the search screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchGameRoomActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(7, search.getIntExtra("roomId", -1));
    }

    @Test
    public void announcementBannerShowsTheServerTextAndCloses() {
        StandIns.api.setAnnouncement("notice-1", "Servers restart at noon", 0);
        MainActivity home = home();
        View banner = home.findViewById(R.id.announcement_rect);
        StandIns.waitFor("the announcement", 5000, () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Servers restart at noon", ((TextView) home.findViewById(R.id.announcement_content_tv)).getText().toString());

        home.findViewById(R.id.announcement_close_btn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner hides it and stores the shown announcement's id in AppPrefs.
        assertEquals("notice-1", AppPrefs.getAnnouncement(home));
    }

    @Test
    public void menuButtonOpensTheSideMenu() {
        MainActivity home = home();
        // findMenu walks the whole window, starting from the decor view, to reach the SlidingMenu.
        SlidingMenu menu = findMenu(home.getWindow().getDecorView());
        assertFalse(menu.c());
        home.findViewById(R.id.slimenu_btn).performClick();
        assertTrue(menu.c());
        // The menu is the side-menu fragment with its list of entries.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.item_list_view).getVisibility());
    }

    @Test
    public void searchOpensLoginWhileNobodyIsLoggedIn() {
        MainActivity home = home();
        // Logout happens after home is built, so the click sees no user even if startup logged one
        // in.
        UserSession.getInstance().logout();
        home.findViewById(R.id.search_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinASecondExits() {
        MainActivity home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The two presses are sent back to back. The first must leave home running and the second
        // must finish it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /**
     * Depth-first search: returns the view itself if it is a SlidingMenu, otherwise the first
     * match among its children in order, or null if the tree holds none.
     */
    private static SlidingMenu findMenu(View view) {
        if (view instanceof SlidingMenu) {
            return (SlidingMenu) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SlidingMenu found = findMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
