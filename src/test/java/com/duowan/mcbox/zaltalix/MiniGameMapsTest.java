/*
 * Checks the mini-game map screen against maps registered once on the game server: two BASE_WAR
 * maps, one free and one priced at 200, and one map of type 0. open builds the screen for a map
 * type and waits for its list. action renders a row to reach its button, so each check reads the
 * current state. Free maps download to their map file, priced ones go through the pay screen
 * first, and type-0 maps unpack into the game's world folder.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.duowan.mcbox.mconline.ui.tinygame.TinyGameMapActivity;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.world.WorldLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import standin.MiniGameRoutes;

/** A mini-game's maps, bought on the pay screen, downloaded from the HTTP stand-in and unpacked. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameMapsTest {
    private static final int BASE_WAR = 4;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.game.miniGames.addMap(BASE_WAR, 7001, "Quarry", "Free for all", 0, MiniGameRoutes.worldZip("quarry", "Quarry", 7001));
        StandIns.game.miniGames.addMap(BASE_WAR, 7002, "Volcano", "Hot", 200, MiniGameRoutes.worldZip("volcano", "Volcano", 7002));
        StandIns.game.miniGames.addMap(0, 7003, "Arena", "Red against blue", 0, MiniGameRoutes.worldZip("Arena", "Arena", 7003));
    }

    private static ListView open(int mapType) {
        TinyGameMapActivity screen = Robolectric.buildActivity(TinyGameMapActivity.class,
                new Intent().putExtra("map_type", mapType)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.map_list_view);
        StandIns.waitFor("the maps", 10000, () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static Button action(ListView list, int position) {
        // Passing null as the old view makes the adapter build a new row, so the button text
        // reflects the state at each call.
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.map_action_btn);
    }

    @Test
    public void aFreeMapIsDownloadedAndAPaidOneBoughtFirst() {
        Players.logInApp(63001, "Jo");
        Payments.chargeAndSettle(5);
        ListView list = open(BASE_WAR);
        // Only the two BASE_WAR maps are listed; the type-0 map is not.
        assertEquals(2, list.getAdapter().getCount());
        String download = RuntimeEnvironment.getApplication().getString(R.string.tg_map_download);
        String downloaded = RuntimeEnvironment.getApplication().getString(R.string.map_downloaded);
        assertEquals(download, action(list, 0).getText().toString());
        action(list, 0).performClick();
        StandIns.waitFor("the download", 10000, () -> action(list, 0).getText().toString().equals(downloaded));
        File file = FileUtils.getMapFile(BASE_WAR, 7001);
        assertTrue(file.isFile());
        // One click makes exactly one download on the server.
        assertEquals(1, StandIns.game.miniGames.downloads(7001));

        Button buy = action(list, 1);
        // A priced map shows a buy label with its price instead of download.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.map_buy, 200), buy.getText().toString());
        buy.performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, awaitStarted((android.app.Activity) list.getContext(),
                PayActivity.class)).setup().get();
        StandIns.waitFor("the balance", 10000, () -> Payments.text(pay, R.id.tv_title).equals("消费确认"));
        pay.findViewById(R.id.bt_confirm).performClick();
        // The map screen lists the maps again after the purchase: the bought map can be downloaded.
        StandIns.waitFor("the bought map", 10000, () -> action(list, 1).getText().toString().equals(download));
        // 500 credited minus 200 for the map leaves 300.
        assertEquals(300, StandIns.api.pay.balanceOf(63001), 0);
    }

    @Test
    public void theDefaultMapsAreWorldsOfTheGame() {
        ListView list = open(0);
        action(list, 0).performClick();
        // A type-0 map lands as a folder named after the map in the game's world directory, not as
        // a map file.
        File world = new File(LaunchHelper.getWorldDir(), "Arena");
        // The folder stands before the unpacking has written the world's files: wait for its id.
        StandIns.waitFor("the world with the map's id", 10000,
                () -> world.isDirectory() && WorldLoader.load(world, RuntimeEnvironment.getApplication()).getId() == 7003);
        // Listed again, the map counts as downloaded because the world of that name has its id.
        assertFalse(open(0).getAdapter().getView(0, null, list).findViewById(R.id.map_action_btn).isEnabled());
    }
}
