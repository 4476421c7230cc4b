/*
 * Every path hangs off AppStorage.baseDir, except the Netcraft folders, which live in the app's
 * private storage. Several methods are plain aliases of one implementation, so behavior changes
 * belong in getRootDir, isMapFileValid, cleanDir and createImageFileName. Map folders are created
 * on access, while map files are only named, not created.
 */
package com.duowan.mconline.core.util;

import android.content.Context;
import android.util.Log;

import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.zaltalix.core.probe.AppStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on shared storage: the downloaded mini-game maps, images to upload and error
 * logs. The names are the ones callers of several versions use.
 */
public class FileUtils {

    /**
     * The app's folder on shared storage ("zaltalix").
     */
    public static File getRootDir() {
        return AppStorage.baseDir;
    }

    public static File getStorageDir() {
        return getRootDir();
    }

    public static File getAppDir() {
        return getRootDir();
    }

    /**
     * Private folder of the installed Netcraft game's native libraries (they must not be on shared
     * storage, where nothing may be loaded as code); made when missing.
     */
    public static File getLibDir(Context context) {
        return context.getDir("netcraft_lib", Context.MODE_PRIVATE);
    }

    /**
     * The installed Netcraft game package, whose assets the game reads.
     */
    public static File getApkFile(Context context) {
        // getDir creates the netcraft folder, but the apk inside it need not exist yet.
        return new File(context.getDir("netcraft", Context.MODE_PRIVATE), "netcraft.apk");
    }

    /**
     * Folder of the downloaded maps of one mini-game type; each map is a zip named by its id.
     */
    public static File getMapDir(int mapType) {
        File dir = new File(getRootDir(), "tinygame/map/" + mapType);
        // Made on every call, so callers may write into the returned folder at once; the result of
        // mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    public static File getMapFile(int mapType, int mapId) {
        // No extension: type 3 with id 42 gives tinygame/map/3/42 under the root folder.
        return new File(getMapDir(mapType), String.valueOf(mapId));
    }

    public static File[] listMapFiles(int mapType) {
        // listFiles returns null, not an empty array, when the folder cannot be read.
        return getMapDir(mapType).listFiles();
    }

    /**
     * True when the map is downloaded and its content has the given MD5.
     */
    public static boolean isMapFileValid(int mapType, int mapId, String md5) {
        return checkMd5(getMapFile(mapType, mapId), md5);
    }

    public static boolean isMapValid(int mapType, int mapId, String md5) {
        return isMapFileValid(mapType, mapId, md5);
    }

    public static boolean isMapDownloaded(int mapType, int mapId, String md5) {
        return isMapFileValid(mapType, mapId, md5);
    }

    /**
     * Whether a War of Vocations map archive can be played in kill mode: its world holds a file
     * named killmode. Emits false for a map that cannot be read.
     */
    public static rx.Observable<Boolean> checkKillModeSupport(File mapZip) {
        // fromCallable runs the check on the subscribing thread at subscription; nothing here
        // moves it off the caller's thread.
        return rx.Observable.fromCallable(() -> {
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(mapZip)) {
                java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    // Only the last segment of the name counts, so an entry world/killmode matches
                    // wherever it sits, and a folder entry named killmode matches too.
                    if (new File(entries.nextElement().getName()).getName().equals("killmode")) {
                        return true;
                    }
                }
                return false;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }


    /**
     * True when the file exists and its MD5 matches, in either letter case.
     */
    public static boolean checkMd5(File file, String md5) {
        // A missing file or a null md5 gives false without hashing anything.
        return file.isFile() && md5 != null && md5.equalsIgnoreCase(FileHashUtil.md5(file));
    }

    /**
     * Deletes everything inside the folder; the folder itself stays, and is made when missing.
     */
    public static void cleanDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        dir.mkdirs();
    }

    public static void clearDir(File dir) {
        cleanDir(dir);
    }

    public static void cleanDirectory(File dir) {
        cleanDir(dir);
    }

    /** Deletes the file, or the folder with everything inside it. */
    public static void delete(File file) {
        if (file.isDirectory()) {
            // File.delete fails on a folder that still has content, so the folder is emptied
            // first; the boolean result of delete is not checked.
            cleanDir(file);
        }
        file.delete();
    }

    /**
     * Name of an image the user picks for upload: the user's id and the time, such as
     * "12345_1700000000000.jpg".
     */
    public static String createImageFileName(long userId) {
        return userId + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static String generateFileName(long userId) {
        return createImageFileName(userId);
    }

    public static String buildImageName(long userId) {
        return createImageFileName(userId);
    }

    public static String buildImageFileName(long userId) {
        return createImageFileName(userId);
    }

    /**
     * Appends the time, the tag and the error's stack trace to log/&lt;tag&gt;.txt in the app's folder.
     */
    public static void saveError(Throwable error, String tag) {
        File dir = new File(getRootDir(), "log");
        dir.mkdirs();
        // Uses the device's locale and time zone, in the pattern year-month-day
        // hour:minute:second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Each entry is the time and tag on one line, then the stack trace, then a newline.
        com.duowan.zaltalix.core.probe.FileUtils.write(new File(dir, tag + ".txt").getAbsolutePath(),
                time + " " + tag + "\n" + Log.getStackTraceString(error) + "\n", true);
    }
}
