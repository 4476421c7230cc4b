/*
 * Tests the map and skin catalogue, a resource's detail page and its download button against a
 * local server that holds two maps, one skin and the tools app's package. The catalogue test reads
 * each pager tab's list once its rows load, and openDetail opens a page by its resourceId extra.
 * What the button does depends on what the package manager shadow can resolve: the tools app, a
 * store, or neither. The last test shows the error view for a missing id and reloads it once that
 * id exists.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.mctoolresource.detail.MapSkinDetailActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** H2: the map and skin catalogue, a resource's page, the tools app's download and opening a resource in it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCatalogueTest {

    /**
     * The tools app's package: a test registers its MainActivity when it needs the app present,
     * and the store link carries it as the id.
     */
    private static final String TOOLS = "com.duowan.groundhog.mctools";
    /**
     * Ids the server assigned in the class setup, kept static so every test can open the same
     * resources.
     */
    private static int castle;
    private static int forest;
    private static int knight;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // The first argument sets the tab: type 1 lands in the map tab and type 2 in the skin tab.
        // The description's \r\n becomes two lines on the page, the fifth argument is the author
        // (null for none), and any trailing arguments are the game versions the resource runs on.
        castle = StandIns.api.publishMcResource(1, "Castle", "A castle on a hill.\r\nWith a moat.", "Build", "mason", "0.15", "0.16");
        forest = StandIns.api.publishMcResource(1, "Forest", "Trees everywhere.", "Survival", null, "0.16");
        knight = StandIns.api.publishMcResource(2, "Knight", "Shining armour.", "Hero", null);
        // The bytes the tools app download fetches; they are saved as mctools.apk under external
        // storage.
        StandIns.api.publishToolsApp("tools package".getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void theDownloadServiceAndRoomForPackages() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers free blocks on external storage so the package download has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Binds the download library's service inside this JVM so the app's connection to it
        // succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(bind));
        // The service's process and the app's share one JVM here: the service took the library's
        // message flow for itself, and the app's side takes it back, as its own process would have it.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView shownList(ResourceDownloadActivity screen, int tab) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Selecting the page and then idling the main looper lets the pager attach that tab's
        // fragment, so its getView() below is non-null.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        ResourceListFragment fragment = (ResourceListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        ListView list = (ListView) fragment.getView().findViewById(R.id.resource_list);
        // The rows come from the server asynchronously, and the wait ends once the adapter has
        // one.
        StandIns.waitFor("the catalogue", 10000, () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static MapSkinDetailActivity openDetail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSkinDetailActivity.class);
        // The page reads the id as a String extra, so the int id is converted.
        intent.putExtra("resourceId", String.valueOf(id));
        MapSkinDetailActivity page = Robolectric.buildActivity(MapSkinDetailActivity.class, intent).setup().get();
        // The data view turns visible only after the resource has loaded; for an unknown id the
        // error view shows instead, as the last test checks.
        StandIns.waitFor("the resource", 10000, () -> page.findViewById(R.id.view_data_map_resources).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void theTabsListMapsAndSkinsNewestFirstAndARowOpensItsPage() {
        ResourceDownloadActivity screen = Robolectric.buildActivity(ResourceDownloadActivity.class).setup().get();
        assertEquals(screen.getString(R.string.resource_download), text(screen.getWindow().getDecorView(), R.id.title));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // There are three pages: maps, skins, and the game-download tab at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(screen.getString(R.string.game_download), pager.getAdapter().getPageTitle(2));

        ListView maps = shownList(screen, 0);
        // The two maps come newest first: Forest was published after Castle, so it is row 0 and
        // Castle is row 1, the row the click at position 1 opens.
        assertEquals(2, maps.getAdapter().getCount());
        View first = maps.getAdapter().getView(0, null, maps);
        assertEquals("Forest", text(first, R.id.resource_title));
        // A freshly published resource shows a download count of 0.
        assertEquals(screen.getString(R.string.download_count_text, "0"), text(first, R.id.resource_count));
        maps.performItemClick(null, 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapSkinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(castle), detail.getStringExtra("resourceId"));

        ListView skins = shownList(screen, 1);
        assertEquals(1, skins.getAdapter().getCount());
        // Knight, published with type 2, is the skin tab's first row.
        assertEquals("Knight", text(skins.getAdapter().getView(0, null, skins), R.id.resource_title));
    }

    @Test
    public void aMapPageShowsItsVersionsDescriptionAndAuthor() {
        MapSkinDetailActivity page = openDetail(castle);
        View root = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.map_download), text(root, R.id.title));
        assertEquals("Castle", text(root, R.id.detail_map_mapName));
        assertEquals("Build", text(root, R.id.detail_map_mapType));
        // The castle runs on both versions the catalogue knows; the forest on one of them.
        assertEquals(page.getString(R.string.general), text(root, R.id.map_version_tv));
        assertEquals("0.16", text(openDetail(forest).getWindow().getDecorView(), R.id.map_version_tv));

        RecyclerView description = (RecyclerView) page.findViewById(R.id.detail_map_des_Rv);
        // The gallery, two lines, the author.
        assertEquals(4, description.getAdapter().getItemCount());
        // Measured and laid out at a fixed 480×2000 px so the recycler binds its view holders;
        // before layout, findViewHolderForAdapterPosition finds none.
        description.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        description.layout(0, 0, 480, 2000);
        // Position 2 is the description's second line, after the gallery at 0 and the first line
        // at 1; position 3 holds the author.
        assertEquals("With a moat.", text(description.findViewHolderForAdapterPosition(2).itemView, R.id.item_detail_tvComment));
        assertEquals("mason", text(description.findViewHolderForAdapterPosition(3).itemView, R.id.author));
    }

    @Test
    public void withoutTheToolsAppThePageDownloadsItsPackageAndOpensTheInstaller() {
        // No tools app is registered here, so the tap cannot open the resource in it.
        MapSkinDetailActivity page = openDetail(knight);
        View button = page.findViewById(R.id.detail_map_download_btn);
        int before = StandIns.api.toolsAppDownloadCount();
        button.performClick();
        // The tap offers the tools app in a dialog, and its download button dismisses the dialog
        // and starts the package download.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof MelvaTorDownloadDialog);
        offer.findViewById(R.id.melvator_download_btn).performClick();
        assertFalse(offer.isShowing());

        Application app = RuntimeEnvironment.getApplication();
        StandIns.waitFor("the installer", 15000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // peekNextStartedActivity leaves the intent queued so the poll can look again, and
            // getNextStartedActivity takes it afterwards; each poll also advances the main looper
            // 20 ms so the download's callbacks get to run.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is opened with the APK MIME type on the file saved under external storage.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new java.io.File(Environment.getExternalStorageDirectory(), "zaltalix/download/mctools.apk")), install.getData());
        assertEquals(before + 1, StandIns.api.toolsAppDownloadCount());
        // Once the download ends, the button is enabled again and shows its download label.
        assertTrue(button.isEnabled());
        assertEquals(page.getString(R.string.download_now), ((TextView) button).getText().toString());
    }

    @Test
    public void withTheToolsAppThePageOpensTheResourceInIt() {
        // Making the tools app's MainActivity resolvable lets the tap open the resource in it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(TOOLS, TOOLS + ".activity.MainActivity"));
        MapSkinDetailActivity page = openDetail(castle);
        page.findViewById(R.id.detail_map_download_btn).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName(TOOLS, TOOLS + ".activity.MainActivity"), open.getComponent());
        // The resource's id travels in detailId as a String and its type in baseType; Castle's
        // type 1 gives 1.
        assertEquals(String.valueOf(castle), open.getStringExtra("detailId"));
        assertEquals(1, open.getIntExtra("baseType", 0));
    }

    @Test
    public void theStoreChoiceOpensTheToolsAppInTheFirstStoreOnTheDevice() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        // Implicit activity starts carry CATEGORY_DEFAULT, so the store resolves for market-scheme
        // VIEW intents only through a filter with that category.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
        MapSkinDetailActivity page = openDetail(forest);
        page.findViewById(R.id.detail_map_download_btn).performClick();
        // The dialog's store choice is taken instead of the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.melvator_market_btn).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        // The intent is pinned to the store that was found and carries a details link for the
        // tools app's package.
        assertEquals("com.example.store", open.getPackage());
        assertEquals(Uri.parse("market://details?id=" + TOOLS), open.getData());
    }

    @Test
    public void aResourceNotYetInTheCatalogueShowsTheErrorAndATapLoadsItAgain() {
        // Publishing one resource and adding one gives the id the server will assign next, which
        // no resource has yet; the assertion below shows the Pirate receives exactly that id.
        int coming = StandIns.api.publishMcResource(2, "Ninja", "Quiet.", "Hero", null) + 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSkinDetailActivity.class);
        intent.putExtra("resourceId", String.valueOf(coming));
        MapSkinDetailActivity page = Robolectric.buildActivity(MapSkinDetailActivity.class, intent).setup().get();
        View error = page.findViewById(R.id.view_error_reload);
        StandIns.waitFor("the error", 10000, () -> error.getVisibility() == View.VISIBLE);
        // While the error view shows, the data view stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.view_data_map_resources).getVisibility());

        assertEquals(coming, StandIns.api.publishMcResource(2, "Pirate", "Arr.", "Hero", null));
        // Tapping the error view loads the same id again, which now exists.
        error.performClick();
        StandIns.waitFor("the resource", 10000, () -> page.findViewById(R.id.view_data_map_resources).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Pirate", text(page.getWindow().getDecorView(), R.id.detail_map_mapName));
    }
}
