/*
 * Checks for, downloads, installs and removes the game, keeping its state in one private
 * preferences file: version_name, version_code, failed_version and per-key invited_ flags.
 * checkUpdate sends the installed version code, and onChecked stores the answer as latest and
 * classifies it. startDownload then fetches latest on an io thread and verifies its MD5. install
 * copies the package into place, unpacks its libraries and records the new version. The UI learns
 * progress and outcome only through GameDownloadBus events.
 */
package com.duowan.mcbox.mconline.wobupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.zaltalix.support.FileDownloader;
import com.duowan.mcbox.zaltalix.wobupdate.bean.GameUpdateInfo;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps the Netcraft ("world of blocks") game up to date: asks the game's host which version is
 * current, downloads the game package, installs it (the package in the app's folder, its native
 * libraries where NetcraftActivity loads them) and remembers what is installed and who was
 * invited. Results go out on the event bus: GameUpdateBus after a check, GameDownloadBus while
 * downloading and installing. The host is the system property netcraft.api.url, or the game
 * host when it is not set.
 */
public class WobUpdateManager {

    /** The answer of a check. updateType: -1 check failed, 0 up to date, 1 an earlier download of
     * this update failed, 2 an update is offered, 3 an update is required (or nothing installed). */
    public static class GameUpdateBus {
        public final int updateType;
        public final GameUpdateInfo info;

        GameUpdateBus(int updateType, GameUpdateInfo info) {
            this.updateType = updateType;
            this.info = info;
        }
    }

    /** downloadType: -2 no shared storage, -1 download failed, 1 started, 2 progress (percent),
     * 3 installing, 4 installed, 5 install failed. */
    public static class GameDownloadBus {
        public final int downloadType;
        public final int progress;

        GameDownloadBus(int downloadType, int progress) {
            this.downloadType = downloadType;
            this.progress = progress;
        }
    }

    interface UpdateApi {
        @GET("api/wob/checkUpdate")
        Observable<UpdateRsp> checkUpdate(@Query("versionCode") int versionCode);
    }

    static class UpdateRsp {
        int code;
        String msg;
        GameUpdateInfo data;
    }

    private static final String PREFS = "wob_update";
    /**
     * Created eagerly; latest and the updating flag live on this one instance, so every caller
     * shares them.
     */
    private static final WobUpdateManager INSTANCE = new WobUpdateManager();

    /**
     * volatile because it is written on io threads and read from the UI thread through isUpdating.
     */
    private volatile boolean updating;
    /**
     * The last check's answer, written on the main thread by onChecked and read by startDownload;
     * null until a check has delivered one.
     */
    private GameUpdateInfo latest;

    public static WobUpdateManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True while an update is downloading or installing. */
    public boolean isUpdating() {
        return updating;
    }

    /** The installed game's version name, "" when the game is not installed. */
    public String getVersionName() {
        // Written only by install and removed by uninstall; onChecked treats an empty name as
        // nothing installed and reports type 3.
        return prefs().getString("version_name", "");
    }

    public String getInstalledVersion() {
        return getVersionName();
    }

    public boolean isInvited(Context context, String mcboxKey) {
        // Reads the same preferences file as prefs(), reached through the caller's context; each
        // mcboxKey has its own flag, false until set.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("invited_" + mcboxKey, false);
    }

    public void setInvited(Context context, String mcboxKey, boolean invited) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("invited_" + mcboxKey, invited).apply();
    }

    /** The invite page's answer (WebViewActivity): the same flag as setInvited. */
    public void setFlag(Context context, String mcboxKey, boolean invited) {
        setInvited(context, mcboxKey, invited);
    }

    /**
     * Asks for the current version at once and posts a GameUpdateBus; the answer is also
     * replayed, on the main thread, to whoever subscribes to what this returns.
     */
    public Observable<GameUpdateInfo> checkUpdate() {
        // A fresh Retrofit client is built on each call, and the host property is read each time.
        // The installed version_code is sent, 0 when nothing has been installed yet.
        Observable<GameUpdateInfo> check = new Retrofit.Builder()
                .baseUrl(System.getProperty("netcraft.api.url", "http://game.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(UpdateApi.class)
                .checkUpdate(prefs().getInt("version_code", 0))
                .map(rsp -> {
                    // Any code other than 200 becomes an error, so onChecked is skipped and
                    // doOnError posts type -1.
                    if (rsp.code != 200) {
                        throw new IllegalStateException("update check answered " + rsp.code + " " + rsp.msg);
                    }
                    return rsp.data;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onChecked)
                .doOnError(e -> EventBusHelper.post(new GameUpdateBus(-1, null)))
                .cache();
        // cache makes the request run only once, however many subscribers there are. This
        // subscription starts it at once even if the caller ignores the returned Observable, and
        // later subscribers get the same value or error replayed. The error handler keeps RxJava
        // from throwing for an unhandled error.
        check.subscribe(info -> { }, Throwable::printStackTrace);
        return check;
    }

    private void onChecked(GameUpdateInfo info) {
        latest = info;
        int type;
        // The order matters. No news gives 0. A forced update or nothing installed gives 3, and
        // this test comes before the failed-version test, so it wins. e.g. with a version
        // installed, failed_version 12 and an unforced offer of version 12, the result is 1;
        // otherwise it is 2.
        if (info == null || !info.isHasNewVersion()) {
            type = 0;
        } else if (info.getForceUpdate() == GameUpdateInfo.UPDATE_TYEP_FORCE_UPDATE || getVersionName().isEmpty()) {
            type = 3;
        } else if (prefs().getInt("failed_version", 0) == info.getVersionCode()) {
            type = 1;
        } else {
            type = 2;
        }
        EventBusHelper.post(new GameUpdateBus(type, info));
    }

    /** Downloads and installs the update the last check offered. */
    public void startDownload() {
        // With no successful check yet, or a null answer, latest is null and startUpdate posts -1.
        startUpdate(latest);
    }

    public void startUpdate(GameUpdateInfo info) {
        // A missing info, or one that fails isValidityDownloadAll, ends at once with -1 and leaves
        // updating untouched.
        if (info == null || !info.isValidityDownloadAll()) {
            post(-1, 0);
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            post(-2, 0);
            return;
        }
        // Set before the io work starts; every failure path clears it, and so does the end of
        // install.
        updating = true;
        post(1, 0);
        // The version code is in the file name, so each version downloads to its own file under
        // the root directory.
        File file = new File(FileUtils.getRootDir(), "wob/netcraft-" + info.getVersionCode() + ".apk");
        // Runs on the main thread and takes what as the progress value. It drops a value equal to
        // the last one, so a run of identical updates posts a single type 2 event.
        Handler progress = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            // Starting at -1 ensures the first message, even a 0, is posted.
            private int last = -1;

            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what != last) {
                    last = msg.what;
                    post(2, msg.what);
                }
                return true;
            }
        });
        SubscriptionUtil.runOnScheduler(Schedulers.io(), () -> {
            StringBuffer error = new StringBuffer();
            // The download and the MD5 check must both pass; a file that downloads but fails its
            // checksum counts as a failed download.
            if (FileDownloader.downloadFile(info.getDownloadUrl(), file.getPath(), progress, error)
                    && FileUtils.checkMd5(file, info.getMd5())) {
                // install is posted back to the main thread; it posts type 3 there, then does its
                // file work on io again.
                new Handler(Looper.getMainLooper()).post(() -> install(file.getPath(), info));
            } else {
                // Remembering the failed version code makes the next check report type 1 for that
                // same version; a successful install clears it.
                prefs().edit().putInt("failed_version", info.getVersionCode()).apply();
                updating = false;
                post(-1, 0);
            }
        });
    }

    /** Installs a game package from a file, such as a test build put on shared storage. */
    public void installApk(String path) {
        // With no info, install reads the version name and code from the package file itself.
        install(path, null);
    }

    private void install(String path, GameUpdateInfo info) {
        updating = true;
        post(3, 0);
        Context context = AppContext.getApplication();
        SubscriptionUtil.runOnScheduler(Schedulers.io(), () -> {
            try {
                // The steps run in order: the package is copied into the app's file, the library
                // folder is emptied, and then it is refilled from that copy, so no libraries from
                // an earlier version stay behind.
                File apk = FileUtils.getApkFile(context);
                copy(new File(path), apk);
                File libDir = FileUtils.getLibDir(context);
                FileUtils.cleanDir(libDir);
                ZipUtils.unzip(apk.getPath(), libDir.getPath(), false);
                String name;
                int code;
                if (info != null) {
                    name = info.getUserVersion();
                    code = info.getVersionCode();
                } else {
                    // If the archive cannot be parsed, the file name stands in as the version name
                    // and code 0 is stored, so the next check sends 0.
                    PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
                    name = archive != null ? archive.versionName : new File(path).getName();
                    code = archive != null ? archive.versionCode : 0;
                }
                // Recorded only after the copy and unzip succeed, so a failed install leaves the
                // previous version recorded.
                prefs().edit().putString("version_name", name).putInt("version_code", code)
                        .remove("failed_version").apply();
                updating = false;
                post(4, 100);
            } catch (IOException e) {
                // An IOException from copy or unzip ends with type 5 and clears updating.
                e.printStackTrace();
                updating = false;
                post(5, 0);
            }
        });
    }

    /** Removes the installed game. */
    public void uninstall() {
        // Runs on the calling thread and posts no event; failed_version and the invited flags are
        // kept.
        Context context = AppContext.getApplication();
        FileUtils.cleanDir(FileUtils.getLibDir(context));
        FileUtils.getApkFile(context).delete();
        prefs().edit().remove("version_name").remove("version_code").apply();
    }

    private static void copy(File from, File to) throws IOException {
        // try-with-resources closes both streams even when a read or write fails; the destination
        // is overwritten, not appended to.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void post(int downloadType, int progress) {
        EventBusHelper.post(new GameDownloadBus(downloadType, progress));
    }
}
