/*
 * Tests the JavaScript bridge of WebViewActivity under Robolectric. Each test opens a screen on a
 * URL, then calls methods of the object registered as jsObj the way a page's script would. It then
 * checks what the screen does in reply: the intent it starts, the dialog or toast it shows, the
 * download it queues, or the javascript: URL it loads. Screens are kept in a list so closeScreens
 * can take each one down after the test, and the static loading dialog is cleared before each
 * test. In the cases checked, the given URL's path and query are loaded on the base held in the
 * lobby.web.url system property.
 */
package com.duowan.mcbox.mconline.ui.webview;

import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.prefs.McboxKeyProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * H5, the web screen's bridge: each call a page makes on the object the screen hands its pages
 * ("jsObj"), and the screen or action that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Package name of the tools app that the page offers for download and later starts.
     */
    private static final String TOOLS_APP = "com.duowan.groundhog.mctools";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // Published once for the class; the download test fetches these bytes from the api server
        // and writes them to the download's destination.
        StandIns.api.publishToolsApp("tools app package".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every controller built by open, kept so closeScreens can take each one through the end of
     * its lifecycle.
     */
    private final List<ActivityController<WebViewActivity>> screens = new ArrayList<>();

    private WebViewActivity open(String url) {
        // Builds a starting intent with a fixed title and the URL under rawUrl.
        return open(new Intent().putExtra("title", "Portal").putExtra("rawUrl", url));
    }

    private WebViewActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its page load has already
        // been requested when the screen is returned.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * The one loading dialog is kept in a static; one that an earlier test's screen left showing
     * went with that test's app, so a screen closing here must not find it.
     */
    @Before
    public void forgetAnEarlierAppsLoadingDialog() throws ReflectiveOperationException {
        // Clears LoadingDialog's private static field by reflection; the name string must match
        // the field's declared name.
        Field dialog = LoadingDialog.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /** Closes the web screens, which stop listening for pay results. */
    @After
    public void closeScreens() {
        for (ActivityController<WebViewActivity> screen : screens) {
            // Each screen is taken through pause, stop and destroy in that order, the same order
            // the system would use to close it.
            screen.pause().stop().destroy();
        }
    }

    private static WebView page(WebViewActivity web) {
        return (WebView) web.findViewById(R.id.web_view);
    }

    /** Calls the bridge as the page's script does: only the methods it marks for pages. */
    private static Object call(WebViewActivity web, String name, Object... args) throws Exception {
        // The WebView's shadow keeps the objects added with addJavascriptInterface under their
        // names; jsObj is the name the screen uses.
        Object bridge = shadowOf(page(web)).getJavascriptInterface("jsObj");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Methods without @JavascriptInterface are skipped, as a real WebView hides them from
            // scripts; the first method matching the name is used, so overloads are not told
            // apart.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                // Arguments arrive boxed and Method.invoke unboxes them, so an int parameter
                // accepts an Integer such as 501.
                return method.invoke(bridge, args);
            }
        }
        // A missing or unmarked method fails the test instead of returning null.
        throw new AssertionError("the bridge has no " + name);
    }

    @Test
    public void aVisitorIsSentToLogInAndThePageThenKnowsTheAccount() throws Exception {
        Payments.awaitLogin();
        long visitor = AccountManager.getInstance().getUserId();
        assertTrue(AccountManager.getInstance().isVisitor());
        // needLogin=1 makes the screen add boxId to the loaded URL, here the visitor's own id.
        WebViewActivity web = open("http://portal.example/event.do?needLogin=1");
        assertEquals(System.getProperty("lobby.web.url") + "/event.do?needLogin=1&boxId=" + visitor,
                shadowOf(page(web)).getLastLoadedUrl());
        assertEquals(visitor, call(web, "getUserId"));

        // A visitor cannot buy from the page: the screen says to log in first.
        call(web, "webConsume", 501, "Castle", 1, 300, false, 300, "onPaid");
        // For a visitor, the purchase call must start no activity and must instead show the login
        // tip dialog.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(web.getString(R.string.buy_pros_login_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_textview)).getText().toString());
        // openActivity starts the screen whose class name it is given.
        call(web, "openActivity", LoginActivity.class.getName());
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // The login happens after the screen is open, so the values below show the bridge reading
        // the account at each call, not once when the page loaded.
        Players.logInApp(7101, "Builder");
        assertEquals(7101L, call(web, "getUserId"));
        assertEquals("Builder", call(web, "getUserName"));
        assertEquals(McboxKeyProvider.getMcboxKey(), call(web, "getMcboxKey"));
        // For this account the key equals the user id as a string: 7101 gives "7101".
        assertEquals("7101", call(web, "getMcboxKey"));
    }

    @Test
    public void aVipBuysFromThePageAtTheVipPriceAndThePageHearsTheResult() throws Exception {
        Players.logInApp(7102, "Shopper");
        StandIns.api.pay.addItem(502, "Castle", 300);
        Payments.chargeAndSettle(3);
        StandIns.api.pay.grantVip(7102, 30);
        boolean[] refreshed = new boolean[1];
        // AccountManager caches the user, so the VIP state is refreshed and awaited before the
        // page is opened.
        AccountManager.getInstance().refreshUserDetail().subscribe(rsp -> refreshed[0] = true);
        StandIns.waitFor("the account's VIP state", 10000, () -> refreshed[0]);
        assertTrue(AccountManager.getInstance().getUser().isVip());

        WebViewActivity web = open("http://portal.example/shop.do");
        // With a logged-in VIP account, this call starts PayActivity instead of showing the login
        // tip.
        call(web, "webConsume", 502, "Castle", 1, 240, true, 300, "onPaid");
        Intent buy = shadowOf(web).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), buy.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, buy).setup().get();
        // The title turns into the consume warning once the balance has loaded; the message must
        // then mention both 300 and 240.
        StandIns.waitFor("the balance", 10000, () -> text(pay, R.id.tv_title).equals(pay.getString(R.string.consume_warn_txt)));
        assertTrue(text(pay, R.id.tv_msg).contains("300"));
        assertTrue(text(pay, R.id.tv_msg).contains("240"));
        pay.findViewById(R.id.bt_confirm).performClick();

        // The result reaches the page as a javascript: URL calling the callback name the page
        // passed in, here onPaid, with 200 and item 502 as the first arguments.
        StandIns.waitFor("the page's callback", 10000,
                () -> shadowOf(page(web)).getLastLoadedUrl().startsWith("javascript:onPaid(200,502,"));
    }

    @Test
    public void aGameThePageOffersIsDownloadedThenInstalledAndOnceInstalledStarted() throws Exception {
        Payments.awaitLogin();
        Application app = RuntimeEnvironment.getApplication();
        String apk = System.getProperty("lobby.api.url") + "/mcresource/files/mctools.apk";
        WebViewActivity web = open("http://portal.example/tools.do");
        // The package is not installed yet, so this call queues a DownloadManager request for the
        // URL.
        call(web, "downLoadApk", apk, TOOLS_APP);

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The request is queued asynchronously, so the count is awaited before the cursor is read.
        StandIns.waitFor("the download", 10000, () -> downloads.getRequestCount() == 1);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The queued row's id, read through the cursor, is what reaches the shadow request.
        DownloadManager.Request request = downloads.getRequest(queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
        queued.close();
        assertEquals(apk, shadowOf(request).getUri().toString());
        // The system's download service fetches the package.
        byte[] body = IOUtils.toByteArray(new URL(apk));
        // Robolectric does not run the system download service, so the test writes the file and
        // marks the request successful itself.
        FileUtils.writeByteArrayToFile(new File(shadowOf(request).getDestination().getPath()), body);
        shadowOf(request).setBytesSoFar(body.length);
        shadowOf(request).setTotalSize(body.length);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The screen looks at its download twice a second.
        StandIns.waitFor("the installer", 10000, () -> {
            // Each poll advances the main looper by 500 ms, giving the screen's timed check a
            // chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The installer is started through the application context, so it is read from the app's
        // shadow, not the screen's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The page is told the download has finished through progress(100).
        StandIns.waitFor("the page to hear it", 5000, () -> "javascript:progress(100)".equals(shadowOf(page(web)).getLastLoadedUrl()));

        // Once the game is installed, the page's button starts it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = TOOLS_APP;
        // Adding the package, plus an activity with a MAIN and LAUNCHER filter, lets the package
        // manager find a launch target for the tools app.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(TOOLS_APP, TOOLS_APP + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // A new screen is opened so the second call runs with the package now installed.
        WebViewActivity again = open("http://portal.example/tools.do");
        call(again, "downLoadApk", apk, TOOLS_APP);
        StandIns.waitFor("the game to start", 10000, () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(main, shadowOf(again).getNextStartedActivity().getComponent());
        // The count stays at 1: the second call started the app and queued no new download.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void aSharedPageGoesToTheAppThePlayerPicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered with an ACTION_SEND text/plain filter so the share intent resolves to this
        // package.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, filter);
        WebViewActivity web = open("http://portal.example/castle.do");

        call(web, "share", "Castle night", "Come and build", "http://portal.example/castle");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Castle night", ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        // The dialog's second button picks the registered package; the dialog must close and the
        // intent start from the application context.
        dialog.findViewById(R.id.common_dialog_second).performClick();
        assertFalse(dialog.isShowing());
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals(0, shared.getIntExtra("scene", -1));
        // The shared text is the description, a newline, and the URL.
        assertEquals("Come and build\nhttp://portal.example/castle", shared.getStringExtra(Intent.EXTRA_TEXT));

        // QQ is not on the device: the player is told.
        call(web, "share", "Castle night", "Come and build", "http://portal.example/castle");
        // The third button's target has no activity registered, so the screen shows the
        // share_app_missing toast instead of starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_third).performClick();
        assertEquals(web.getString(R.string.share_app_missing, "QQ"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInvitationPageRecordsTheInvitationAndCloses() throws Exception {
        Payments.awaitLogin();
        WebViewActivity web = open("http://portal.example/invite.do");
        // Checked before and after under the current mcbox key, so only the inviteResult call can
        // have set the invitation.
        assertFalse(WobUpdateManager.getInstance().isInvited(web, McboxKeyProvider.getMcboxKey()));
        call(web, "inviteResult", true);
        assertTrue(WobUpdateManager.getInstance().isInvited(web, McboxKeyProvider.getMcboxKey()));
        assertTrue(web.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndNotWithTheBridge() {
        WebViewActivity web = open("http://portal.example/index.do");
        WebView view = page(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning true means the screen handles the URL itself; for another host it starts a
        // browser VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://elsewhere.example/news"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/news", browser.getDataString());

        String same = System.getProperty("lobby.web.url") + "/news.do";
        // A URL already on lobby.web.url is loaded in the same WebView, so no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(view, same));
        assertEquals(same, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void thePageOpensOtherPagesInANewWebScreen() throws Exception {
        WebViewActivity web = open("http://portal.example/index.do");
        call(web, "openWebView", "http://help.example/faq.do", "Help");
        Intent next = shadowOf(web).getNextStartedActivity();
        // The started intent is opened as a screen of its own, which must show the title Help and
        // load the page's path on lobby.web.url.
        WebViewActivity help = open(next);
        assertEquals("Help", text(help, R.id.title_text));
        assertEquals(System.getProperty("lobby.web.url") + "/faq.do", shadowOf(page(help)).getLastLoadedUrl());
    }
}
