/*
 * Shows a web page in a WebView and gives its script a bridge object named jsObj for user data,
 * sharing, payment, opening screens and installing or launching an APK. onCreate finds the views,
 * reads the intent extras (rewriting the URL), registers with the event bus, sets up and loads the
 * WebView, then listens for local download-progress broadcasts and forwards each one to the page's
 * progress function. An APK request is checked against a list of installed package names, which a
 * background thread loads and then retries the request when the list is still empty: an installed
 * package is launched, any other is downloaded. Payment results arrive as ConsumeResultEvent and
 * go back to the script callback that the page named in webConsume.
 */
package com.duowan.mcbox.mconline.ui.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mcbox.mconline.ui.dialog.CommonDialog;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipPricePackageActivity;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.retrofit.download.ApkDownloadHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends BaseActivity {

    private WebView webView = null;
    private String title = "";
    private String rawUrl = "";
    private TextView titleView = null;
    private View backButton = null;
    private TextView closeButton = null;
    private ProgressBar progressBar = null;
    private Bitmap screenshotBitmap = null;
    private ShareHelper shareHelper = null;
    /**
     * Set by webConsume and read when a ConsumeResultEvent arrives; only one name is held, so a
     * later webConsume replaces the earlier one.
     */
    private String jsCallbackName = null;
    private LocalBroadcastManager broadcastManager = null;
    private BroadcastReceiver progressReceiver = null;
    /**
     * Taken from the intent and cleared by every back navigation, so a page that finishes loading
     * after the user went back does not start the download.
     */
    private boolean autoDownloadApk = false;
    private String downloadApkUrl = "";
    private List<PackageInfo> installedPackages = null;
    private String packageName = "";
    /**
     * Replaced whole on a worker thread and read from other threads, hence volatile; an empty list
     * is taken to mean the names are not loaded yet.
     */
    private volatile ArrayList<String> installedPackageNames = new ArrayList<String>();

    /**
     * A what of 0 carries the toast text in obj, and any other value shows a fixed error text; in
     * both cases the loading dialog is hidden and the screenshot bitmap is recycled and cleared so
     * it is not reused.
     */
    Handler messageHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            getLoadingDialog().hide();
            if (msg.what == 0) {
                ToastUtils.show((String) msg.obj);
            } else {
                ToastUtils.show("保存时发生错误");
            }

            // 释放Bitmap
            if (WebViewActivity.this.screenshotBitmap != null) {
                WebViewActivity.this.screenshotBitmap.recycle();
                WebViewActivity.this.screenshotBitmap = null;
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage asked for, e.g. 4 MB required gives an 8 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar is shown and advanced; at 100 it is hidden, the close button
            // follows the now-known history, and a pending auto download starts; repeated 100
            // reports are absorbed because startApkDownload returns early while the URL is already
            // downloading.
            if (newProgress != 100) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                updateCloseButton();
                if (autoDownloadApk) {
                    startApkDownload(packageName, downloadApkUrl);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        readIntentExtras();
        EventBusHelper.register(this);
        initWebView();
        registerProgressReceiver();
    }

    private void registerProgressReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as 0; the call is posted to the view's queue and becomes
                // e.g. javascript:progress(42) for a value of 42.
                final int progress = intent.getIntExtra("progress", 0);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:progress(" + progress + ")");
                    }
                });
            }
        };
        // Only broadcasts with the action com.game.download reach this receiver; it is
        // unregistered in onDestroy.
        broadcastManager.registerReceiver(progressReceiver, new IntentFilter("com.game.download"));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        rawUrl = intent.getStringExtra("rawUrl");
        // The host rewrite runs before the boxId is appended, so the appended parameter survives
        // in the query that pointAtWebHost copies.
        rawUrl = appendBoxIdToUrl(pointAtWebHost(rawUrl));

        // Relies on initViews having run first, which onCreate ensures.
        titleView.setText(title);

        autoDownloadApk = intent.getBooleanExtra("autoDownloadApk", false);
        downloadApkUrl = intent.getStringExtra("downloadApkUrl");
        packageName = intent.getStringExtra("packageName");

        // With a download URL present, the package list is preloaded without downloading so a
        // later tap can decide at once.
        if (!StringUtils.isEmpty(downloadApkUrl)) {
            StatReporter.onEvent("ad_game_webview");
            loadInstalledPackagesAsync(false);
        }
        // vip请开通页面
        if (intent.getBooleanExtra("vipDetail", false)) {
            // The VIP variant recolours the top bar, swaps the back icon and shows the buy area;
            // the button label differs for a logged-in VIP user and for everyone else.
            findViewById(R.id.tile_top_layer).setBackgroundResource(R.color.vip_room_bar);
            backButton.setBackgroundResource(R.drawable.icon_back);
            findViewById(R.id.llt_buy_vip).setVisibility(View.VISIBLE);
            Button btn = (Button) findViewById(R.id.btn_buy_vip);
            if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getUser().isVip()) {
                btn.setText("立即续费");
            } else {
                btn.setText("立即开通");
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyVipClick(v);
                }
            });
        }
    }

    void onBuyVipClick(View v) {
        openVipPage();
    }

    /**
     * Stores the package and URL in the fields first, so the retry made after the package list
     * loads reuses them.
     */
    private void startApkDownload(String pkg, String apkUrl) {
        this.packageName = pkg;
        this.downloadApkUrl = apkUrl;

        if (StringUtils.isEmpty(downloadApkUrl)) {
            ToastUtils.show("下载地址为空");
            return;
        }

        if (ApkDownloadHelper.isDownloading(downloadApkUrl)) {
            return;
        }

        // the installed package list is not loaded yet: load it and retry afterwards
        if (installedPackageNames.size() == 0) {
            loadInstalledPackagesAsync(true);
        } else if (!installedPackageNames.contains(pkg)) {
            // Not installed: the APK is fetched through ApkDownloadHelper.
            ApkDownloadHelper.startDownload(apkUrl);
        } else {
            // Already installed: the app is launched instead of downloaded again.
            StatReporter.onEvent("ad_game_start");
            LaunchHelper.launchApp(this, pkg);
        }
    }

    private void loadInstalledPackagesAsync(final boolean doDownload) {
        // Starts a thread only while the list is empty; two calls made before the first load
        // finishes each start one, and the synchronized refresh runs them one after another.
        if (installedPackageNames.size() == 0) {
            Thread loadInstalledPackagesThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshInstalledPackages(doDownload);
                }
            });
            loadInstalledPackagesThread.start();
        }
    }

    // Runs on the loader threads: one at a time, and the names are swapped in whole, so a
    // download check on another thread never sees a half-filled list.
    synchronized void refreshInstalledPackages(boolean doDownload) {
        if (installedPackages != null) {
            installedPackages.clear();
        }
        installedPackages = getPackageManager().getInstalledPackages(0);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            String pkg = packageInfo.packageName;
            names.add(pkg);
        }
        installedPackageNames = names;
        // Retries with the packageName and downloadApkUrl fields still holding this object's lock.
        if (doDownload) {
            startApkDownload(packageName, downloadApkUrl);
        }
    }

    private void openVipPage() {
        // The statistic is sent before branching; a logged-out user gets the login screen and this
        // page stays open, while a logged-in user goes to the price screen and this page closes.
        StatReporter.event("consumption_process").put("vip", "0_start").send();
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent newIntent = new Intent(this, VipPricePackageActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    /**
     * The pages the app names are on hosts of the form name.example. When the setting
     * lobby.web.url (a base such as http://127.0.0.1:8080) is given, they are asked of that server
     * instead, with their path and query.
     */
    static String pointAtWebHost(String url) {
        String base = System.getProperty("lobby.web.url");
        // A null URL, an unset property or a host not ending in .example is returned unchanged.
        Uri uri = url == null ? null : Uri.parse(url);
        if (base == null || uri == null || uri.getHost() == null || !uri.getHost().endsWith(".example")) {
            return url;
        }
        // Only path and query are kept: path /a/b with query x=1 gives the base followed by
        // /a/b?x=1, and without a query just the base and /a/b; any fragment is dropped.
        String query = uri.getEncodedQuery();
        return base + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    private String appendBoxIdToUrl(String url) {
        // The marker may sit anywhere in the string; a URL ending in needLogin=1 becomes
        // needLogin=1&boxId= followed by the user id, e.g. 123. The URL must be non-null here.
        if (url.contains("needLogin=1")) {
            url += "&boxId=" + AccountManager.getInstance().getUser().getUserId();
        }
        return url;
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        titleView = (TextView) findViewById(R.id.title_text);
        backButton = findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        closeButton = (TextView) findViewById(R.id.close_btn);
        // One listener class serves both buttons and tells them apart by view id.
        backButton.setOnClickListener(new NavClickListener());
        closeButton.setOnClickListener(new NavClickListener());
        progressBar.setProgress(0);
    }

    private void showShareDialog(final String title, final String message, final String link) {
        // Created on the first share and reused for later ones.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }

        // The first button shares with type 1, the second with type 0 and the third with the
        // default share; each closes the dialog afterwards, and cancel only closes it.
        final CommonDialog commonDialog = new CommonDialog(this, R.style.BaseDialog);
        commonDialog.setDialogTitle(title);
        commonDialog.setDialogMessage(message);
        commonDialog.setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByType1(title, message, link, commonDialog, v);
            }
        });
        commonDialog.setSecondButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByType0(title, message, link, commonDialog, v);
            }
        });
        commonDialog.setThirdButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByDefaultType(title, message, link, commonDialog, v);
            }
        });
        commonDialog.setCancelText(getString(R.string.cancel_text));
        commonDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    void shareByDefaultType(String title, String message, String link, CommonDialog commonDialog, View v) {
        shareHelper.shareDefault(title, message, link);
        commonDialog.dismiss();
    }

    void shareByType0(String title, String message, String link, CommonDialog commonDialog, View v) {
        shareHelper.shareTo(0, title, message, link);
        commonDialog.dismiss();
    }

    void shareByType1(String title, String message, String link, CommonDialog commonDialog, View v) {
        shareHelper.shareTo(1, title, message, link);
        commonDialog.dismiss();
    }

    private class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back walks the page history or closes the screen; close always closes it.
            switch (v.getId()) {
                case R.id.back_btn:
                    goBackOrFinish();
                    break;
                case R.id.close_btn:
                    finish();
                    break;
            }
        }
    }

    private void goBackOrFinish() {
        // Clearing the flag keeps the next page that finishes loading from starting a download.
        autoDownloadApk = false;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @SuppressLint({
            "AddJavascriptInterface", "SetJavaScriptEnabled"
    })
    private void initWebView() {
        // Script must run for the jsObj bridge and the progress and callback calls made through
        // loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("GBK");

        // 支持使用window.open方法打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // JsBridge
        webView.addJavascriptInterface(new JsBridge(), "jsObj");

        // 设置缓存
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setAppCacheEnabled(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);

        webView.loadUrl(rawUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Plain http and https links: a foreign host opens through ACTION_VIEW, and the
                // host compared is that of rawUrl after its rewrite.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Only the host the screen was opened on gets the bridge: other sites open in
                    // the browser.
                    String host = Uri.parse(url).getHost();
                    if (host == null || !host.equalsIgnoreCase(Uri.parse(rawUrl).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    // Loading here and returning true keeps same-host pages inside this WebView,
                    // where the bridge is available; other schemes get the default handling.
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });

        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new ApkDownloadListener());
    }

    private class ApkDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download the page triggers is handed to whatever app handles ACTION_VIEW for
            // that URL, not to ApkDownloadHelper.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Exposed to page script as jsObj; WebView calls these methods on its own JavaScript thread,
     * not on the main thread.
     */
    private class JsBridge {

        @JavascriptInterface
        public long getUserId() {
            return AccountManager.getInstance().getUserId();
        }

        @JavascriptInterface
        public String getUserName() {
            return AccountManager.getInstance().getUserName();
        }

        @JavascriptInterface
        public String getMcboxKey() {
            return McboxKeyProvider.getMcboxKey();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void share(String title, String message, String link) {
            showShareDialog(title, message, link);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void webConsume(int propsId, String productName, int count, int payment, boolean useVipDis, int priceBeforeDis, String jsMethod) {
            // The name is saved before the pay screen opens; the result comes back later through
            // onEventMainThread.
            jsCallbackName = jsMethod;
            startPayActivity(propsId, productName, count, payment, useVipDis, priceBeforeDis);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void closeWebview() {
            finish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void inviteResult(boolean flag) {
            // Only a true flag is stored through WobUpdateManager for the current key; the screen
            // closes either way.
            if (flag) {
                WobUpdateManager.getInstance().setFlag(AppContext.getApplication(), McboxKeyProvider.getMcboxKey(), true);
            }
            finish();
        }

        @JavascriptInterface
        public void openActivity(String activityName) {
            IntentNavigator.openActivity(WebViewActivity.this, activityName);
        }

        @JavascriptInterface
        public void openWebView(String rawUrl, String title) {
            IntentNavigator.openWebView(WebViewActivity.this, rawUrl, title);
        }

        @SuppressWarnings("deprecation")
        @JavascriptInterface
        public void downLoadApk(String apkUrl, String pkg) {
            // The click is counted, then it takes the same path as the automatic download.
            StatReporter.onEvent("ad_game_webview_download_click");
            startApkDownload(pkg, apkUrl);
        }
    }

    private void startPayActivity(int propsId, String name, int count, int payment, boolean useVipDis, int priceBeforeDis) {
        // Guests only see a tip; everyone else gets the pay screen, with payment and the price
        // before discount widened to double and the label built from the item id, e.g. 12 gives
        // tg_map_package_12.
        if (AccountManager.getInstance().isGuest()) {
            GameJoiner.showTip(this, R.string.buy_pros_login_tip);
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("propsId", propsId);
            intent.putExtra("name", name);
            intent.putExtra("count", count);
            intent.putExtra("payment", (double) payment);
            intent.putExtra("vipDiscount", useVipDis);
            intent.putExtra("priceBeforeDiscount", (double) priceBeforeDis);
            intent.putExtra("label", "tg_map_package_" + propsId);
            // The product name is formatted into the string resource under the default locale.
            intent.putExtra("tip_prefix", String.format(Locale.getDefault(), getString(R.string.tg_consume_unlock_map_package), name));
            startActivity(intent);
        }
    }

    private void updateCloseButton() {
        // The close button is shown only when there is history to go back through; with none, back
        // already closes the screen.
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Every pause reloads the current page, and since the cache is not used the page is
        // fetched again.
        webView.reload();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        autoDownloadApk = false;
        // The back key walks the page history first; other keys, or back with no history, get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Pairs with registerProgressReceiver, which set broadcastManager during onCreate.
        broadcastManager.unregisterReceiver(progressReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConsumeResultEvent event) {
        if (webView != null) {
            // escape the message so it stays inside the quoted JS string
            String message = String.valueOf(event.message).replace("\\", "\\\\").replace("'", "\\'");
            // Calls the stored function as name(code,value,'message'), e.g. cb(0,5,'ok').
            webView.loadUrl("javascript:" + jsCallbackName + "(" + event.code + "," + event.value + ",'" + message + "')");
        }
    }
}
