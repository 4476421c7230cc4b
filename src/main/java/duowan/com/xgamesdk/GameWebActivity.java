/*
 * Hosts a full-screen WebView portal page and exposes a JavaScript bridge to it. Through the
 * bridge the page reads the login token, checks whether a game package is installed, launches that
 * game, shares a link and downloads the game's APK. init stores SDK identifiers in Constants and
 * starts the activity. onCreate builds the WebView and registers a package add/remove receiver,
 * which onDestroy unregisters. Downloads run as an AsyncDownloadTask whose callbacks, at the end
 * of the class, push progress into the page through javascript: URLs and install the finished
 * file.
 */
package duowan.com.xgamesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import com.melvator.boxgamenative.download.AsyncDownloadTask;
import duowan.com.xgamesdk.async.ShareUrlTask;
import duowan.com.xgamesdk.entity.ShareEntity;
import duowan.com.xgamesdk.share.ShareDialogActivity;
import duowan.com.xgamesdk.util.Constants;
import duowan.com.xgamesdk.util.CustomDialog;
import duowan.com.xgamesdk.util.DataReport;
import duowan.com.xgamesdk.util.StringUtils;
import duowan.com.xgamesdk.util.ToastUtils;
import duowan.com.xgamesdk.util.Util;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

/**
 * The activity is its own download listener, so every task it starts reports back to onException,
 * onOverTask and onProgress here.
 */
public class GameWebActivity extends Activity implements AsyncDownloadTask.OnDownloadStatusListener {

    private final static String TAG = "GameWebActivity";

    private Context mContext;

    private WebView mWebView;

    private static final String JS_INTERFACE_NAME = "xgame";


    private static final String XGAME_PACKAGE_NAME = "com.kingroot.kinguser";
    private static final String XGAME_DOWNLOAD_URL = "http://pkg.download-mirror.example/common/mc/pc/game/1460708253600/com.kingroot.kinguser_4.8.5_139.apk";

    /**
     * Total download size in units of 1,024,000 bytes. It is computed from the first progress
     * callback that reports a positive size and is reused after that.
     */
    private double totalSizeD = 0;

    /**
     * The last URL passed to downloadGame by a trusted page. It is recorded before the emptiness
     * check, and pauseDownload reuses it to restart a download.
     */
    private String mDownloadUrl;
    /**
     * Path of the last finished APK, set by onOverTask. The package receiver deletes this file
     * once the watched package is added.
     */
    private String mFilePath;
    /**
     * The current download task. It is null before the first download and again after onOverTask,
     * and pauseDownload branches on that.
     */
    private AsyncDownloadTask mTask;

    /**
     * Path returned by ShareUrlTask after setSession. It starts empty, so share() refuses until a
     * response has arrived.
     */
    private String shareUrl = "";
    private String session = "";
    /**
     * volatile because WebViewClient callbacks write it on the UI thread while bridge methods read
     * it through isTrustedPage on the WebView's bridge thread.
     */
    private volatile String mPageUrl;

    /**
     * A null QQ, WeChat or Weibo id leaves the existing Constants value untouched. boxAppId and
     * loginToken are always overwritten, even with null, before the activity is started.
     */
    public static void init(Context context, String boxAppId, String loginToken, String qqAppId,
                            String wxAppId, String wbAppKey) {
        Log.d("GameWebActivity", "==================== init:==============" + boxAppId);
        if (qqAppId != null) {
            Constants.QQ_APP_ID = qqAppId;
        }

        if (wxAppId != null) {
            Constants.WX_APP_ID = wxAppId;
        }

        if (wbAppKey != null) {
            Constants.WB_APP_KEY = wbAppKey;
        }

        Constants.BOX_APP_ID = boxAppId;
        Constants.LOGIN_TOKEN = loginToken;
        Intent intent = new Intent(context, GameWebActivity.class);
        intent.putExtra("intent_param_token_key", loginToken);
        context.startActivity(intent);
    }

    /**
     * Reuses mWebView if one exists, but adds it to the content view on every call. mContext must
     * already hold this Activity, because it is cast to Activity below. The method always returns
     * true.
     */
    public boolean loadXGameWeb() {
        if (mWebView == null) {
            mWebView = new WebView(mContext);
        }

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back on key-down closes the whole activity rather than stepping back through
                // WebView history.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            finish();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        ((Activity) mContext).addContentView(mWebView, params);

        mWebView.getSettings().setSupportMultipleWindows(true);
        // 启用或禁用横向滚动
        mWebView.setHorizontalScrollBarEnabled(false);
        // 启用或禁用 WebView 的纵向滚动条
        mWebView.setVerticalScrollBarEnabled(true);
        // 允许 JavaScript 通过 window.open() 自动打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // enable javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        final JsInterface jsInterface = new JsInterface(mContext);
        // Exposes the bridge to page script as window.xgame. The same instance is registered again
        // after each page finishes loading.
        mWebView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);

        // 获取焦点
        mWebView.requestFocus();

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPageUrl = url;
                super.onPageFinished(view, url);
                mWebView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
                // Calls setWebViewFlag, a function the page must define, so the page can tell it
                // is running inside this app.
                view.loadUrl("javascript:setWebViewFlag()");
                // Only URLs that end exactly in /index.html are counted as page views, so a URL
                // such as index.html?x=1 is not counted.
                if (url != null && url.endsWith("/index.html")) {
                    MobclickAgent.onPageStart("index.html"); // 统计页面
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the activity's content is replaced by the not-found layout.
                // mWebView is still referenced, so later javascript: calls still go to it while it
                // is off screen.
                super.onReceivedError(view, errorCode, description, failingUrl);
                ((Activity) mContext).setContentView(R.layout.xgame_not_found);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The URL is percent-decoded as UTF-8 and handed to UMHybrid. Decoding or dispatch
                // errors are only printed. Returning false lets the WebView load every URL itself.
                try {
                    Log.d("UMHybrid", "shouldOverrideUrlLoading url:" + url);
                    String temp = URLDecoder.decode(url, "UTF-8");
                    UMHybrid.getInstance(mContext).execute(temp, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Set before loading so isTrustedPage already accepts the portal host before onPageStarted
        // fires.
        mPageUrl = "http://web.game-portal.example/m/index.html";
        mWebView.loadUrl(mPageUrl);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before loadXGameWeb, which casts mContext to Activity.
        mContext = this;
        loadXGameWeb();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry package: URIs, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(bootReceiver, intentFilter);
        DataReport.onEvent(mContext, "enter_game_web", "进入游戏Web页");
    }

    /**
     * Stores each ShareUrlTask result. When several responses come back, the last one to arrive is
     * kept.
     */
    private ShareUrlTask.ShareUrlTaskListener shareUrlTaskListener = new ShareUrlTask.ShareUrlTaskListener() {
        @Override
        public void onResponse(String url) {
            shareUrl = url;
        }
    };

    private BroadcastReceiver bootReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A data string such as "package:com.example.game" becomes "com.example.game" for the
            // comparisons below.
            String packageStr = intent.getDataString();
            if (!StringUtils.isNull(packageStr)) {
                String str = "package:";
                packageStr = packageStr.replace(str, "");
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The comparison ignores case and uses Constants.XGAME_PKGNAME, which
                // isXGameInstalled overwrites with whatever name the page last asked about.
                if (Constants.XGAME_PKGNAME.equalsIgnoreCase(packageStr)) {
                    DataReport.onEvent(mContext, "xgame_install_success", "安装游戏成功");
                    mWebView.loadUrl("javascript:isInstalled()");
                    // The downloaded APK is deleted once the package is installed. mFilePath is
                    // kept, so a later broadcast only finds that the file no longer exists.
                    if (!StringUtils.isNull(mFilePath)) {
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (Constants.XGAME_PKGNAME.equalsIgnoreCase(packageStr)) {
                    mWebView.loadUrl("javascript:unInstalled()");
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                if (Constants.XGAME_PKGNAME.equalsIgnoreCase(packageStr)) {
                    DataReport.onEvent(mContext, "xgame_install_success", "安装游戏成功");
                    mWebView.loadUrl("javascript:replaced()");
                    if (!StringUtils.isNull(mFilePath)) {
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    };

    private boolean isTrustedPage() {
        String url = mPageUrl;
        return url != null && "web.game-portal.example".equalsIgnoreCase(Uri.parse(url).getHost());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(bootReceiver);
        bootReceiver = null;
    }

    class JsInterface {
        /**
         * Shadows the activity's field. loadXGameWeb passes the activity itself.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        public JsInterface(Context c) {
            mContext = c;
        }

        /** 退出WebView */
        @JavascriptInterface
        public void returnApp() {
            DataReport.onEvent(mContext, "xgame_go_back", "分享");
            GameWebActivity.this.finish();
        }

        /** 开始游戏,转到游戏页 */
        @JavascriptInterface
        public void startGame(String packageName, String session) {
            Log.d("GameWebActivity", "==================== startGame:" + packageName);
            if (!StringUtils.isNull(packageName)) {
                // Tries the package's launcher intent first. If there is none, it falls back to
                // the explicit component packageName + ".UnityPlayerActivity", so
                // "com.example.game" becomes "com.example.game.UnityPlayerActivity". Both paths
                // pass the session and the box app id as extras.
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

                if (launchIntent != null) {
                    launchIntent.putExtra("intent_param_session_key", session);
                    launchIntent.putExtra("intent_param_box_package_key", Constants.BOX_APP_ID);
                    mContext.startActivity(launchIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, packageName + ".UnityPlayerActivity"));
                    intent.setAction("android.intent.action.MAIN");
                    intent.putExtra("intent_param_session_key", session);
                    intent.putExtra("intent_param_box_package_key", Constants.BOX_APP_ID);

                    try {
                        // A negative request code expects no result, so this behaves like
                        // startActivity. A missing activity throws, which the catch turns into a
                        // toast. The launcher-intent branch above has no such catch.
                        startActivityForResult(intent, -1);
                    } catch (Exception e) {
                        ToastUtils.showToast(mContext, "未检测到游戏，请退出此页面重新进入下载安装！");
                    }
                }
                // The event is reported whenever the package name is non-empty, even if no
                // activity could be started.
                DataReport.onEvent(mContext, "xgame_start_game", "进入游戏（开始游戏）");
            }
        }

        @JavascriptInterface
        public void setSession(String session) {
            GameWebActivity.this.session = session;
            new ShareUrlTask(shareUrlTaskListener, session).execute();
        }

        /** 分享 */
        @JavascriptInterface
        public void share() {
            DataReport.onEvent(mContext, "xgame_share", "分享");
            if (StringUtils.isNull(shareUrl)) {
                ToastUtils.showToast(mContext, "数据准备中，请稍后重试！");
            } else {
                Intent intent = new Intent(mContext, ShareDialogActivity.class);
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setContent("星河MC盒子出品，最炫最刺激的第三人称射击游戏！以一当千，成为最强！");
                shareEntity.setTitle("为了正义，成为最强的神枪盒子侠！");
                // The returned path is appended to the portal root to form the shared link.
                shareEntity.setTagUrl("http://web.game-portal.example/" + shareUrl);
                shareEntity.setImgUrl("http://web.game-portal.example/m/img/web_share_bg.jpg");
                intent.putExtra("intent_param_shareentity_key", shareEntity);
                mContext.startActivity(intent);
            }
        }

        /** 初始化web页面传值 */
        @JavascriptInterface
        public String initWeb() {
            // An untrusted page gets an empty string. A trusted one gets "token|boxAppId", for
            // example "abc|42". A null token becomes the text "null" through string concatenation.
            if (!isTrustedPage()) {
                return "";
            }
            String result = Constants.LOGIN_TOKEN + "|" + Constants.BOX_APP_ID;
            Log.d(TAG, "==================== initWeb:==============" + Constants.BOX_APP_ID);
            return result;
        }

        /** 判断XGame是否安装，返回版本号 */
        @JavascriptInterface
        public int isXGameInstalled(String packageName) {
            Log.d(TAG, "==================== isXGameInstalled:" + packageName);
            // Records the name for the package receiver before checking for it, even if the
            // package is not installed. It then scans every installed package and returns the
            // matching versionCode, or 0 when the name is empty or no package matches.
            if (!StringUtils.isNull(packageName)) {
                Constants.XGAME_PKGNAME = packageName;
                List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packageInfos.size(); i++) {
                    if (packageInfos.get(i).packageName.equals(packageName)) {
                        return packageInfos.get(i).versionCode;
                    }
                }
            }

            return 0;
        }

        /** 开始下载 */
        @JavascriptInterface
        public void downloadGame(final String downloadUrl) {
            Log.d(TAG, "==================== downloadGame:" + downloadUrl);
            // Only the trusted portal page may start downloads.
            if (!isTrustedPage()) {
                return;
            }
            mDownloadUrl = downloadUrl;
            if (!StringUtils.isNull(downloadUrl)) {
                // Downloads are refused when there is no SD card or its free size, as Util
                // measures it, is under 50. Off Wi-Fi, the download starts only from the dialog's
                // positive button.
                if ((!Util.existSDCard()) || (Util.getSDFreeSize() < 50)) {
                    ToastUtils.showToast(mContext, "SD卡不存在或內存不足");
                } else {
                    if (!Util.isWifi(mContext)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage("您当前不是WiFi网络，是否需要继续下载？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDownload(downloadUrl);
                                DataReport.onEvent(mContext, "xgame_3g4g_download", "无wifi-继续下载");
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DataReport.onEvent(mContext, "xgame_3g4g_cancle_download", "无wifi-取消下载");
                            }
                        });
                        builder.init().show();
                    } else {
                        confirmDownload(downloadUrl);
                        DataReport.onEvent(mContext, "xgame_download_game", "开始游戏（下载游戏/更新游戏）");
                    }
                }
            }
        }

        /**
         * Drops the reference to any previous task without cancelling it and starts a new task. On
         * API 11 and later the thread pool is used so the download does not queue behind other
         * AsyncTasks on the default serial executor.
         */
        private void confirmDownload(String url) {
            mTask = null;
            mTask = new AsyncDownloadTask(url, 0L, GameWebActivity.this);

            if (Build.VERSION.SDK_INT < 11) {
                mTask.execute();
            } else {
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }


        /** 暂停下载，已暂停或无任务时重新开始下载 */
        @JavascriptInterface
        public void pauseDownload() {
            // Works as a toggle. A running, unpaused task is flagged to pause. With no task, or a
            // paused one, a fresh task is started from mDownloadUrl. Neither the trusted-page
            // check nor the storage checks run on this path.
            if (mTask != null && !mTask.getPauseFlag())
                mTask.setPuase(true);
            else {
                confirmDownload(mDownloadUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onException() {
        // Only shows a long toast. mTask keeps pointing at the failed task.
        Log.d(TAG, "==================== onException:download error");
        if (mContext != null) {
            ToastUtils.showToast(mContext, "下载异常，请退出重新进入页面下载！", Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onOverTask(int taskId, String taskName, final String filePath, String md5) {
        Log.d(TAG, "==================== onOverTask:" + filePath);
        // Saves the path so the receiver can delete the file after installation. Clears mTask so
        // the next pauseDownload starts a new task, then hands the file to the installer.
        mFilePath = filePath;
        mTask = null;
        if (mContext != null) {
            Util.installApk(mContext, filePath);
        }
    }

    @Override
    public void onProgress(int progress, String filename, long totalSize) {
        Log.d(TAG, "==================== onProgress:" + progress);
        if (totalSizeD <= 0) {
            // Dividing a long by a long truncates before the value becomes a double. 5,000,000
            // bytes gives 4, so the page receives progress(37,4.0) at 37 percent.
            totalSizeD = totalSize / 1024000L;
        }
        mWebView.loadUrl("javascript:progress(" + progress + "," + totalSizeD + ")");
    }

}
