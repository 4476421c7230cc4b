/*
 * Stand-in for the Netcraft game's own downloader (com.next.netcraft.download.DownloadManager),
 * a part of the game's library that is not in this checkout. It fetches one URL over HTTP on a
 * thread of its own into the game's folder and reports progress, the file or the error to its
 * listener on the main thread. Error codes: 257 when the server has no such file, 258 when the
 * connection fails.
 */
package com.next.netcraft.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.next.netcraft.NCNativeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    public static final int ERROR_NOT_FOUND = 257;
    public static final int ERROR_NETWORK = 258;

    private final DownloadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public DownloadManager(DownloadListener listener) {
        this.listener = listener;
    }

    /** Readies a new download: clears an earlier cancel. */
    public void prepare() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start(final String url) {
        Thread thread = new Thread(() -> download(url), "netcraft-download");
        thread.setDaemon(true);
        thread.start();
    }

    private void download(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(NCNativeActivity.getBaseDir(), name == null ? "update.apk" : name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                report(ERROR_NOT_FOUND, "HTTP " + connection.getResponseCode());
                return;
            }
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long progress = done;
                    main.post(() -> listener.onProgressChanged(progress, total));
                }
            }
            if (!cancelled) {
                main.post(() -> listener.onFinish(file));
            }
        } catch (IOException e) {
            report(ERROR_NETWORK, e.toString());
        }
    }

    private void report(int code, String message) {
        if (!cancelled) {
            main.post(() -> listener.onError(code, message));
        }
    }
}
