/*
 * Starts a DownloadManager download for a URL, records its id in a map keyed by URL, then polls
 * that download on the main looper every half second. Each poll broadcasts progress. The poll that
 * sees success removes the URL and opens the package installer, the poll that sees failure removes
 * it and shows a toast, and any other state schedules the next poll.
 */
package com.duowan.mconline.core.retrofit.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an APK that a web page offers, through the system's download manager, one download
 * per address at a time. While it runs, its progress (0-100) goes out as the local broadcast
 * "com.game.download" (extras "url", "progress" and "completed"); when it is done the installer opens.
 */
public class ApkDownloadHelper {
    /**
     * The delay before the first poll and between polls.
     */
    private static final long WATCH_INTERVAL_MS = 500;
    /**
     * Maps each URL to its download id, from enqueue until a poll sees success or failure. It is
     * guarded by the class lock.
     */
    private static final Map<String, Long> downloads = new HashMap<>();
    /**
     * Tied to the main looper, so every watch call, along with its broadcast and its start of the
     * installer, runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized boolean isDownloading(String url) {
        return downloads.containsKey(url);
    }

    public static synchronized void startDownload(String url) {
        // A URL already in the map is ignored. Once finished removes it, the same URL can be
        // downloaded again.
        if (downloads.containsKey(url)) {
            return;
        }
        Context context = AppContext.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // The file is named after the last path segment, so ".../files/game.apk?v=2" saves as
        // "game.apk"; with no path segment it saves as "download.apk".
        String name = uri.getLastPathSegment() == null ? "download.apk" : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        // The file goes into the app's own external files directory, under Downloads.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        long id = manager.enqueue(request);
        // The URL is recorded only after enqueue returns, while the class lock is still held, so a
        // second call for it waits and then finds it in the map.
        downloads.put(url, id);
        // The first poll runs half a second later on the main thread and carries the id, not the
        // map, from then on.
        handler.postDelayed(() -> watch(context, manager, url, id), WATCH_INTERVAL_MS);
    }

    private static void watch(Context context, DownloadManager manager, String url, long id) {
        // Starts as failed, so a missing row, for example one removed from the download manager,
        // ends the polling with a failure.
        int status = DownloadManager.STATUS_FAILED;
        int progress = 0;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The multiplication is done in long, so large files do not overflow. For example,
                // 512 KB done of 2048 KB gives 25; an unknown size of -1 or 0 gives 0.
                progress = size > 0 ? (int) (done * 100 / size) : 0;
            }
            cursor.close();
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Success always reports 100, even when the size was never known.
            progress = 100;
        }
        Intent broadcast = new Intent("com.game.download");
        broadcast.putExtra("url", url);
        broadcast.putExtra("progress", progress);
        broadcast.putExtra("completed", status == DownloadManager.STATUS_SUCCESSFUL);

        // Sent on every poll, including the last one, so listeners see completed true exactly once
        // for a success.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The URL is freed before the installer starts, so a new download of it is allowed at
            // once.
            finished(url);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(manager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
            // The context is the application, so NEW_TASK is needed to start an activity, and the
            // read grant lets the installer open the download manager's content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        } else if (status == DownloadManager.STATUS_FAILED) {
            finished(url);
            // A failure shows a toast and broadcasts completed false with the last progress, which
            // is 0 because the row was read as failed or was missing.
            ToastUtils.show("下载失败");
        } else {
            // Pending, running and paused downloads keep being polled for as long as the download
            // manager keeps them.
            handler.postDelayed(() -> watch(context, manager, url, id), WATCH_INTERVAL_MS);
        }
    }

    /**
     * Synchronized because watch runs outside the class lock, while startDownload reads the same
     * map under it.
     */
    private static synchronized void finished(String url) {
        downloads.remove(url);
    }
}
