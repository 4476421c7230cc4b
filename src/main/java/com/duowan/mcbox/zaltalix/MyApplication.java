/*
 * Application start-up. It stores the application for AppContext and sets up crash reporting in
 * every process. Only in the main process does it also initialise storage, statistics, the login
 * SDK, the user session, downloads, connection services, IM, a visitor login and the caches. The
 * online configuration fetch runs last, in every process.
 */
package com.duowan.mcbox.zaltalix;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.zaltalix.support.UdbSdkHelper;
import com.duowan.mconline.core.cache.FriendCache;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.mconline.core.cache.RecentGameCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.im.UnreadMessageManager;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.AppContext;
import com.liulishuo.filedownloader.FileDownloader;
import com.mojang.util.McInstallInfoUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    private void initCrashReport() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        String gameVersion = McInstallInfoUtil.getMCVersion(this);
        // A null game version is logged as "NaN".
        BuglyLog.d("mc_version", gameVersion == null ? "NaN" : gameVersion);
    }

    private void disableLibraryLogging() {
        com.a.a.b_2.a = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because OnlineConfig and the other helpers reach the application
        // through AppContext.
        AppContext.setApplication(this);

        disableLibraryLogging();
        initCrashReport();

        if (AppContext.isMainProcess()) {
            // Hawk over shared preferences, built with no encryption and Hawk's default silent log,
            // run only in the main process.
            Hawk.init(this).setEncryption(new NoEncryption()).build();
            StatReporter.init(this);
            UdbSdkHelper.initUdbSdk(this);
            UserSession.getInstance().load();
            StatReporter.reportLoggedInPlayer();
            // Downloads of game packages (GameDownloadFragment) go through FileDownloader.
            FileDownloader.setup(this);

            ConnectManager.getInstance().startServices();
            ConnectManager.getInstance().resume();

            // Im
            ImManager.init();

            // Both callbacks are empty, so the result of the visitor login is not acted on here.
            ConnectManager.getInstance().visitorLogin(new ConnectManager.LoginCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });

            UnreadMessageManager.getInstance().restore();
            FriendCache.getInstance().load();
            RecentGameCache.getInstance().load();
            RecentCreateGameCache.getInstance().load();
        }
        // Runs outside the main-process check, so every process asks for a refresh.
        OnlineConfig.getInstance().fetchOnlineConfig();
    }
}
