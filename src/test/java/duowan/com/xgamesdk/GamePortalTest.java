/*
 * Tests GameWebActivity, which a host activity starts through the static init and which shows the
 * portal page in a WebView carrying a JavascriptInterface registered as xgame. The tests call that
 * interface directly, as the page would. Class setup sets the xgame.portal.url property and
 * publishes two packages on the lobby API. Before each test, setup makes the active network a
 * connected Wi-Fi and mounts external storage with registered space. sharedEntity retries share
 * until the session's page is ready and keeps the started intent in a static field for the
 * share-choices test. Downloads are checked through the ACTION_VIEW intent the portal starts
 * afterwards.
 */
package duowan.com.xgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duowan.mcbox.zaltalix.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import duowan.com.xgamesdk.entity.ShareEntity;
import duowan.com.xgamesdk.share.ShareDialogActivity;

/** H6/H7: the H5 game portal, its share choices through the share SDKs, and its helper-package download. */
@RunWith(RobolectricTestRunner.class)
public class GamePortalTest {

    /**
     * The bytes of both published packages; the download test compares the saved file against
     * them.
     */
    private static final byte[] HELPER = "helper package".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // Set before any portal is opened; the page the portal loads is still checked to be its
        // own fixed URL.
        System.setProperty("xgame.portal.url", System.getProperty("lobby.api.url"));
        StandIns.api.publishPortalPackage("helper.apk", HELPER);
        StandIns.api.publishPortalPackage("helper-mobile.apk", HELPER);
    }

    @Before
    public void onWifiWithRoom() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available for the external storage directory,
        // so the portal finds room. The storage test removes the storage instead of shrinking
        // this.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected network of the given type. Tests switch to
        // TYPE_MOBILE after opening the portal to reach the ask-first branch.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the portal as the box does, through the SDK's static init(). */
    private static GameWebActivity openPortal() {
        // init is called from a plain activity, and the portal is built from the intent init
        // started, so the arguments reach it as they would from the box. initWeb later returns two
        // of them.
        Activity box = Robolectric.buildActivity(Activity.class).setup().get();
        GameWebActivity.init(box, "box-app", "login-token", "qq-app", "wx-app", null);
        return Robolectric.buildActivity(GameWebActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(GameWebActivity portal) {
        // The WebView is the first child of the content view.
        return (WebView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static GameWebActivity.JsInterface page(GameWebActivity portal) {
        return (GameWebActivity.JsInterface) shadowOf(webView(portal)).getJavascriptInterface("xgame");
    }

    private static ShareEntity sharedEntity(GameWebActivity portal) {
        GameWebActivity.JsInterface page = page(portal);
        // nanoTime makes a new session on each call. share is retried for up to 10 s because,
        // until the session's page data is ready, it only shows a toast and starts no activity.
        page.setSession("session-" + System.nanoTime());
        StandIns.waitFor("the share page", 10000, () -> {
            page.share();
            sharedIntent = shadowOf(portal).getNextStartedActivity();
            return sharedIntent != null;
        });
        // The share opens ShareDialogActivity, and the ShareEntity travels as a serializable
        // extra.
        assertEquals(ShareDialogActivity.class.getName(), sharedIntent.getComponent().getClassName());
        return (ShareEntity) sharedIntent.getSerializableExtra("intent_param_shareentity_key");
    }

    /**
     * A field, not a local, because the lambda above assigns it and Java lambdas cannot assign
     * local variables. It is also read by the share-choices test.
     */
    private static Intent sharedIntent;

    @Test
    public void thePortalGetsTheBoxLoginAndSharesThePlayersPage() {
        GameWebActivity portal = openPortal();
        assertEquals("http://web.game-portal.example/m/index.html", shadowOf(webView(portal)).getLastLoadedUrl());
        // initWeb returns the login token and the app id joined by a vertical bar.
        assertEquals("login-token|box-app", page(portal).initWeb());
        // Before the page gave its session there is no share page yet.
        page(portal).share();
        assertEquals("数据准备中，请稍后重试！", ShadowToast.getTextOfLatestToast());

        ShareEntity entity = sharedEntity(portal);
        assertTrue(entity.getTagUrl().startsWith("http://web.game-portal.example/m/share.html?id="));
        assertEquals("为了正义，成为最强的神枪盒子侠！", entity.getTitle());
    }

    @Test
    public void theShareChoicesHandThePageToQqOrTheClipboard() throws Exception {
        ShareEntity entity = sharedEntity(openPortal());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        // Registers one activity in that package that handles ACTION_SEND with text/plain, so the
        // dialog finds a target for that choice. Nothing is registered for the wechat choice,
        // which therefore gets the download toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, send);

        ShareDialogActivity choices = Robolectric.buildActivity(ShareDialogActivity.class, sharedIntent).setup().get();
        choices.findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) choices.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(entity.getTagUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(choices.getString(R.string.xgame_copy_success), ShadowToast.getTextOfLatestToast());

        // WeChat is not on the device.
        choices.findViewById(R.id.share_wechat).performClick();
        assertEquals(choices.getString(R.string.xgame_please_download_weixin_client), ShadowToast.getTextOfLatestToast());

        choices.findViewById(R.id.share_qq).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toQq = shadowOf(choices).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertTrue(toQq.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(entity.getTagUrl()));
        // A RESULT_OK from the target makes the dialog show its success toast.
        shadowOf(choices).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        assertEquals(choices.getString(R.string.xgame_share_success), ShadowToast.getTextOfLatestToast());
        // The choices close themselves a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(choices.isFinishing());
    }

    private static Intent installer(Application app) {
        // Peeks rather than takes, so the wait continues until the next started activity on the
        // application is an ACTION_VIEW intent, for up to 15 s. Only then is that intent taken.
        StandIns.waitFor("the installer", 15000, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theHelperPackageDownloadsAndGoesToTheInstaller() throws IOException {
        GameWebActivity portal = openPortal();
        // The URL points at the package the class setup published on the lobby API.
        page(portal).downloadGame(System.getProperty("lobby.api.url") + "/xgame/files/helper.apk");
        Intent install = installer(RuntimeEnvironment.getApplication());
        // The folder xgame of external storage, as the task found it when it was first used.
        File saved = new File(install.getData().getPath());
        assertTrue(saved.getPath().endsWith("/xgame/helper.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new String(HELPER, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The page is told the download is complete.
        assertTrue(shadowOf(webView(portal)).getLastLoadedUrl().startsWith("javascript:progress(100,"));
    }

    @Test
    public void offWifiThePortalAsksFirstAndWithoutStorageItRefuses() {
        GameWebActivity portal = openPortal();
        String url = System.getProperty("lobby.api.url") + "/xgame/files/helper-mobile.apk";
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        page(portal).downloadGame(url);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.xgame_dialog_positive).performClick();
        // On mobile data the download waits for the dialog's positive button; after the click, it
        // saves into the same xgame folder and starts the installer.
        assertTrue(installer(RuntimeEnvironment.getApplication()).getData().getPath().endsWith("/xgame/helper-mobile.apk"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the download is refused with a toast.
        page(portal).downloadGame(url);
        assertEquals("SD卡不存在或內存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageFromAnotherSiteCannotStartADownload() {
        GameWebActivity portal = openPortal();
        WebView view = webView(portal);
        // Reporting another host's page as started makes the portal treat the current page as
        // foreign.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://elsewhere.example/offer.html", null);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        page(portal).downloadGame(System.getProperty("lobby.api.url") + "/xgame/files/helper-mobile.apk");
        // Off Wi-Fi the portal's own page would be asked first; this page gets nothing at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
