/*
 * start() posts a pending event and shows an empty notification at once. FileDownloader's
 * callbacks then post progress, completed or failed events and update or remove that same
 * notification, keyed by the url's hash. A screen matches events by type and id and passes them to
 * handleEventData, which sends completed packages to install().
 */
package com.duowan.mcbox.mconline.utils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.util.AppContext;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads an app's package (such as the MC tools app) through FileDownloader into
 * sdcard/zaltalix/download, shows the progress in a notification with the caller's icon and
 * title, and posts each step as a DownloadEvent on the event bus, tagged with the caller's type
 * so that each screen picks out its own downloads. install() hands a package to the system's
 * installer.
 */
public class ApkDownloader {

    /**
     * The single notification channel id shared by all downloads on API 26 and above.
     */
    private static final String CHANNEL = "apk_download";

    /** One step of a download. Exactly one of pending, failed, completed is set, or none while bytes arrive. */
    public static class DownloadEvent {
        public int type;
        public String id;
        public String url;
        public boolean pending;
        public boolean failed;
        public boolean completed;
        /**
         * Bytes so far and in total; both are 0 in pending and failed events, and both are the
         * file's length in the completed event.
         */
        public long downloaded;
        public long total;
        /** Where the package is, once completed. */
        public String filePath;
    }

    /**
     * @param type     the caller's tag, handed back in each event
     * @param id       the caller's id of the download, handed back too
     * @param iconRes  the notification's icon
     * @param title    the notification's title
     * @param fileName the name to save under; null takes the last part of the url
     * @param md5      the package's MD5; a download that does not match fails (null: not checked)
     */
    public static void start(int type, String id, String url, Context context, int iconRes, String title,
                             String fileName, String md5) {
        // Everything after the last slash, query included: a url ending in "/files/tool.apk" saves
        // as "tool.apk", and a url with no slash is used whole, since lastIndexOf gives -1.
        String name = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1);
        String path = new File(Environment.getExternalStorageDirectory(), "zaltalix/download/" + name).getAbsolutePath();
        ZipUtils.prepareFile(path);
        // The callbacks capture only the application context, so the caller's context is not held
        // while the download runs.
        Context app = context.getApplicationContext();
        // The same url always maps to the same notification id, so a second start for it updates
        // the existing notification rather than adding one.
        int notificationId = url.hashCode();
        post(type, id, url, true, false, false, 0, 0, null);
        showProgress(app, notificationId, iconRes, title, 0, 0, false);
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadCallback() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                post(type, id, url, false, false, false, soFarBytes, totalBytes, null);
                showProgress(app, notificationId, iconRes, title, soFarBytes, totalBytes, false);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                File file = new File(task.getPath());
                // A mismatch deletes the file and goes through error(), so subscribers see a
                // failed event and no completed one; the comparison ignores letter case.
                if (md5 != null && !md5.equalsIgnoreCase(FileHashUtil.md5(file))) {
                    file.delete();
                    error(task, new IllegalStateException("the package does not match its MD5"));
                    return;
                }
                post(type, id, url, false, false, true, file.length(), file.length(), file.getAbsolutePath());
                // finished=true drops the progress bar and makes the notification dismissable and
                // removed on tap.
                showProgress(app, notificationId, iconRes, title, 1, 1, true);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                post(type, id, url, false, true, false, 0, 0, null);
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            }
        }).start();
    }

    /**
     * What a screen that started downloads does with each step, on the main thread: a completed
     * package goes to the installer.
     */
    public static void handleEventData(DownloadEvent event) {
        // Pending, progress and failed events are ignored here.
        if (event.completed) {
            install(event.filePath);
        }
    }

    /** Opens the system's installer on a downloaded package. */
    public static void install(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    private static void post(int type, String id, String url, boolean pending, boolean failed, boolean completed,
                             long downloaded, long total, String filePath) {
        // A new event is built per call, so a subscriber that keeps one does not see it change
        // later.
        DownloadEvent event = new DownloadEvent();
        event.type = type;
        event.id = id;
        event.url = url;
        event.pending = pending;
        event.failed = failed;
        event.completed = completed;
        event.downloaded = downloaded;
        event.total = total;
        event.filePath = filePath;
        EventBusHelper.post(event);
    }

    private static void showProgress(Context app, int notificationId, int iconRes, String title, long done, long total, boolean finished) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26; older releases use the builder without
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists adds no second channel, so calling this
            // on every update is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        builder.setSmallIcon(iconRes).setContentTitle(title).setOngoing(!finished).setAutoCancel(finished);
        if (!finished) {
            // With a known total the bar shows a percent, e.g. 512 of 2048 bytes gives 25 of 100;
            // a total of 0 or less gives an indeterminate bar.
            builder.setProgress(total > 0 ? 100 : 0, total > 0 ? (int) (done * 100 / total) : 0, total <= 0);
        }
        manager.notify(notificationId, builder.build());
    }
}
