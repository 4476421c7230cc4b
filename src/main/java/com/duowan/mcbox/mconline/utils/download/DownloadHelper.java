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
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads an app's package through FileDownloader. Its state goes out on the event bus as a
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
        FileDownloader.getImpl().create(url).setPath(data.path).setListener(new FileDownloadCallback() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                data.downloaded = soFarBytes;
                data.total = totalBytes;
                EventBusHelper.post(new DownloadEvent(data));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                data.downloaded = data.total = new File(data.path).length();
                data.completed = md5 == null || md5.equalsIgnoreCase(FileHashUtil.md5(new File(data.path)));
                data.failed = !data.completed;
                EventBusHelper.post(new DownloadEvent(data));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                data.failed = true;
                EventBusHelper.post(new DownloadEvent(data));
            }
        }).start();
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
