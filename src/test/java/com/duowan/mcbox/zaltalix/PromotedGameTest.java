package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;

import com.duowan.mcbox.mconline.ui.tinygame.AdGameDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

/** A promoted game's detail, then its APK's download, or the game itself once installed. */
@RunWith(RobolectricTestRunner.class)
public class PromotedGameTest {
    /**
     * Id under which the game is registered and the detail opened; the download URL ends in it.
     */
    private static final int BANNER = 31;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // 3 << 20 is 3,145,728 bytes, which the button shows as 3M.
        StandIns.game.miniGames.addAdGame(BANNER, "Sky Racer", "com.example.skyracer", new byte[3 << 20]);
    }

    private static AdGameDetailActivity open(boolean installed) {
        AdGameDetailActivity detail = Robolectric.buildActivity(AdGameDetailActivity.class,
                new Intent().putExtra("bannerId", BANNER).putExtra("isExistApp", installed)).setup().get();
        // boom_layer turning visible marks that the detail has loaded; the load gets up to 10000
        // ms.
        StandIns.waitFor("the detail", 10000, () -> detail.findViewById(R.id.boom_layer).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void theDetailOffersTheApkWhichTheDownloadManagerFetches() {
        AdGameDetailActivity detail = open(false);
        assertEquals("Sky Racer", text(detail, R.id.game_name_tv));
        assertEquals("抢先畅玩(3M)", text(detail, R.id.download_game_btn));
        detail.findViewById(R.id.download_game_btn).performClick();

        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The click enqueues its request asynchronously, and exactly one request must reach the
        // shadow DownloadManager; its URI is the lobby.api.url system property followed by
        // /adgame/apk/31.
        StandIns.waitFor("the download", 5000, () -> shadowOf(manager).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(System.getProperty("lobby.api.url") + "/adgame/apk/" + BANNER, shadowOf(request).getUri().toString());
    }

    @Test
    public void anInstalledGameIsStarted() {
        ComponentName main = new ComponentName("com.example.skyracer", "com.example.skyracer.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The package manager has to resolve a MAIN and LAUNCHER activity in the game's package,
        // so com.example.skyracer.Main is registered with that filter before the screen opens.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        AdGameDetailActivity detail = open(true);
        assertEquals("开始游戏", text(detail, R.id.download_game_btn));
        detail.findViewById(R.id.download_game_btn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main, started.getComponent());
    }
}
