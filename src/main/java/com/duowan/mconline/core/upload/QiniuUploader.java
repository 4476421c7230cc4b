/*
 * upload builds a cold Observable: each subscription opens its own POST on an io thread, streams
 * the file in fixed-size chunks and emits an UploadProgress after each chunk. It completes only
 * after the body is sent and the storage answers 200. Any other answer or an I/O failure ends it
 * with onError, and the connection is closed in every case.
 */
package com.duowan.mconline.core.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads a file to the cloud storage under the key and token the game-logic server gave. The
 * storage's address is the system property lobby.upload.url, or the storage host when it is not
 * set. Emits the share sent so far, then completes when the storage has kept the file.
 */
public class QiniuUploader {

    public static class UploadProgress {
        /** 0 to 1. */
        public final double percent;

        UploadProgress(double percent) {
            this.percent = percent;
        }
    }

    public static Observable<UploadProgress> upload(String path, String key, String token) {
        return Observable.<UploadProgress>create(subscriber -> {
            File file = new File(path);
            HttpURLConnection conn = null;
            try {
                String base = System.getProperty("lobby.upload.url", "http://upload.storage.example");
                // Key and token are URL-encoded, so characters like & or / in them cannot break
                // the query string.
                conn = (HttpURLConnection) new URL(base + "/upload?key=" + URLEncoder.encode(key, "UTF-8")
                        + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Setting the body length up front makes the connection stream the file instead of
                // buffering all of it.
                conn.setFixedLengthStreamingMode(file.length());
                long sent = 0;
                try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Example: a 40000-byte file goes out in chunks of 16384, 16384 and 7232
                        // bytes, emitting about 0.41, 0.82 and 1.0. The max(1, ...) keeps an empty
                        // file from dividing by zero, though an empty file emits no progress at
                        // all.
                        subscriber.onNext(new UploadProgress((double) sent / Math.max(1, file.length())));
                    }
                }
                // Read only after the streams above are closed, which finishes the request body.
                if (conn.getResponseCode() != 200) {
                    throw new IOException("云存储拒绝了上传（" + conn.getResponseCode() + "）");
                }
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
