/*
 * Manages a friend server's map on this device. downloadMap fetches the zip into the server's
 * folder, getMapName reads the world's folder name from the zip, releaseMap unpacks it into map,
 * and getMapDir names the world folder there. The expected zip layout, one top folder holding the
 * world, is the one MapPacker writes. stopServer ends local hosting of that same server.
 */
package com.duowan.mconline.core.jni;

import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.McGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The local copy of a friend server's map: each server has a folder (zaltalix/domain/<sid>) with
 * the downloaded map.zip and, once released, the world under map/<map name>.
 */
public class NativeMapHelper {

    /** Progress of a map download, 0 to 100. */
    public static class DownloadEvent {
        public final float progress;

        DownloadEvent(float progress) {
            this.progress = progress;
        }
    }

    public static File getServerDir(int sid) {
        return new File(FileUtils.getRootDir(), "domain/" + sid);
    }

    private static File zipOf(int sid) {
        return new File(getServerDir(sid), "map.zip");
    }

    /** Stops the game when this device hosts the server now. */
    public static void stopServer(int sid) {
        // Acts only when the held server has this sid and host info is set. Clearing host info
        // afterwards marks this device as no longer hosting.
        if (DomainServerHolder.getServer() != null && DomainServerHolder.getServer().sid == sid
                && DomainServerHolder.getHostInfo() != null) {
            McGameAgent.getInstance().stop();
            DomainServerHolder.setHostInfo(null);
        }
    }

    /** Downloads the map to the server's folder; emits the progress, then completes. */
    public static Observable<DownloadEvent> downloadMap(String url, int sid) {
        // Nothing happens until subscription. The work runs on Schedulers.io(), and each
        // subscription downloads again.
        return Observable.<DownloadEvent>create(subscriber -> {
            File zip = zipOf(sid);
            zip.getParentFile().mkdirs();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != 200) {
                    throw new IOException("map download answered " + conn.getResponseCode());
                }
                // This is -1 when the server sends no length, and then only the final 100 is
                // emitted.
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Example: with a total of 200000 bytes, the first 16384-byte read
                            // gives 8.192; a short read gives a smaller step.
                            subscriber.onNext(new DownloadEvent(done * 100f / total));
                        }
                    }
                }
                // Always emitted before completion, so a subscriber sees 100 even without a known
                // length.
                subscriber.onNext(new DownloadEvent(100f));
                subscriber.onCompleted();
            } catch (IOException e) {
                // Non-200 answers, network errors and file errors all end here, after which
                // finally disconnects.
                subscriber.onError(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The name of the world in the downloaded map, null when there is none. */
    public static String getMapName(int sid) {
        File zip = zipOf(sid);
        if (!zip.exists()) {
            return null;
        }
        try (ZipFile file = new ZipFile(zip)) {
            java.util.Enumeration<? extends ZipEntry> entries = file.entries();
            if (!entries.hasMoreElements()) {
                return null;
            }
            // Example: a first entry "castle/level.dat" gives "castle"; an entry with no folder,
            // or one starting with "/", gives null.
            String first = entries.nextElement().getName();
            int slash = first.indexOf('/');
            return slash > 0 ? first.substring(0, slash) : null;
        } catch (IOException e) {
            // A file that is not a readable zip counts as no map.
            return null;
        }
    }

    /** Unpacks the downloaded map into the server's map folder. */
    public static void releaseMap(int sid) throws IOException {
        File mapRoot = new File(getServerDir(sid), "map");
        // getMapDir builds its path under this same map folder.
        ZipUtils.unzip(mapRoot.getAbsolutePath(), zipOf(sid).getAbsolutePath());
    }

    public static File getMapDir(int sid, String mapName) {
        return new File(getServerDir(sid), "map/" + mapName);
    }
}
