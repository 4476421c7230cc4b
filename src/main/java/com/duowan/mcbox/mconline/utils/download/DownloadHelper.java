package com.duowan.mcbox.mconline.utils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.schedulers.Schedulers;

/**
 * Downloads an app's package off the main thread. Its state goes out on the event bus as a
 * DownloadEvent; the screen that started it hands the event's data to handleEventData on the main
 * thread, which shows the progress as a notification with the given icon and title, opens the
 * installer when the package is complete and says so when it failed.
 */
public class DownloadHelper {
    private static final String CHANNEL = "download";

    /** The state of one download. */
    public static class DownloadData {
        public int type;
        public String id;
        public String url;
        public String path;
        public int iconRes;
        public String title;
        public long downloaded;
        public long total;
        public boolean completed;
        public boolean failed;

        DownloadData copy() {
            DownloadData copy = new DownloadData();
            copy.type = type;
            copy.id = id;
            copy.url = url;
            copy.path = path;
            copy.iconRes = iconRes;
            copy.title = title;
            copy.downloaded = downloaded;
            copy.total = total;
            copy.completed = completed;
            copy.failed = failed;
            return copy;
        }
    }

    public static class DownloadEvent {
        public final DownloadData data;

        public DownloadEvent(DownloadData data) {
            this.data = data;
        }
    }

    /**
     * @param type     which kind of download, for the screens that listen
     * @param savePath where the package goes; null for the app's download folder
     * @param md5      the package's md5; null when it is not checked
     */
    public static void startDownload(int type, String id, String url, Context context, int iconRes, String title,
                                     String savePath, final String md5) {
        final DownloadData data = new DownloadData();
        data.type = type;
        data.id = id;
        data.url = url;
        data.iconRes = iconRes;
        data.title = title;
        String name = Uri.parse(url).getLastPathSegment();
        data.path = savePath != null ? savePath
                : new File(FileUtils.getAppDir(), "download/" + (name == null ? id + ".apk" : name)).getPath();
        SubscriptionUtil.runOnScheduler(Schedulers.io(), () -> fetch(data, md5));
    }

    /** Copies the package to its path, posting a copy of the state at each step. */
    private static void fetch(DownloadData data, String md5) {
        File file = new File(data.path);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(data.url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            data.total = response.body().contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    data.downloaded += n;
                    EventBusHelper.post(new DownloadEvent(data.copy()));
                }
            }
            data.completed = md5 == null || md5.equalsIgnoreCase(FileHashUtil.md5(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        data.failed = !data.completed;
        EventBusHelper.post(new DownloadEvent(data.copy()));
    }

    public static void handleEventData(DownloadData data) {
        Context context = com.duowan.zaltalix.util.AppContext.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = data.url.hashCode();
        if (data.completed) {
            manager.cancel(notificationId);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(data.path)), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        } else if (data.failed) {
            manager.cancel(notificationId);
            ToastUtils.show(context.getString(R.string.download_failed_of, data.title));
        } else {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, data.title, NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            int percent = data.total > 0 ? (int) (data.downloaded * 100 / data.total) : 0;
            manager.notify(notificationId, builder.setSmallIcon(data.iconRes).setContentTitle(data.title)
                    .setProgress(100, percent, false).setOngoing(true).build());
        }
    }
}
