/*
 * Backups are written by backupNow, which both backup and recoverMap call, so a restore with
 * backupCurrent first saves the world it is about to overwrite. The file name carries all that
 * recovery needs: recoverMap splits it to find the map name and the world folder name, clears that
 * folder in the game's world directory and unzips into it. Both public operations are deferred
 * Observables, so no file work happens until subscription, and any exception reaches the
 * subscriber as an error.
 */
package com.duowan.mconline.core.util;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mconline.core.event.MapBackupEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.AppStorage;
import com.duowan.zaltalix.core.probe.LaunchHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.Observable;

/**
 * Zip backups of the game's worlds, taken before a world is hosted, and their recovery. A backup
 * is BACKUP_DIR/&lt;map name&gt;#%#&lt;world folder name&gt;#%#&lt;time in ms&gt;.zip and holds the world
 * folder's content. Each backup written is posted as MapBackupEvents.BackupCreated.
 */
public class MapBackupUtils {
    public static final String BACKUP_DIR = new File(AppStorage.baseDir, "map_backup").getPath();

    private static final String SEPARATOR = "#%#";

    /**
     * Zips the world folder into a new backup when subscribed; emits true, then completes.
     */
    public static Observable<Boolean> backup(String mapName, File worldFolder) {
        return Observable.fromCallable(() -> {
            backupNow(mapName, worldFolder);
            return true;
        });
    }

    /**
     * Puts the backup's world back into the game's worlds folder, replacing the world of the same
     * folder name; with backupCurrent, that world is backed up first. Emits the restored folder.
     */
    public static Observable<File> recoverMap(File backup, boolean backupCurrent) {
        return Observable.fromCallable(() -> {
            // Field 0 is the map name, 1 the world folder name, 2 the time plus .zip. For example,
            // Castle#%#world3#%#1500000000000.zip restores into world3 under
            // LaunchHelper.getWorldDir(). A name without the separator has one field, and reading
            // field 1 throws.
            String[] fields = backup.getName().split(SEPARATOR);
            File worldFolder = new File(LaunchHelper.getWorldDir(), fields[1]);
            // The current world is saved only when it exists as a folder, so restoring a deleted
            // world makes no extra backup.
            if (backupCurrent && worldFolder.isDirectory()) {
                backupNow(fields[0], worldFolder);
            }
            // Clearing first stops files the backup lacks from surviving beside the restored ones.
            FileUtils.cleanDir(worldFolder);
            // This two-string unzip takes the target folder first.
            ZipUtils.unzip(worldFolder.getAbsolutePath(), backup.getAbsolutePath());
            return worldFolder;
        });
    }

    /**
     * True when one of the worlds has the backup's map name.
     */
    public static boolean isMapRecoverable(String mapName, List<WorldItem> worlds) {
        for (WorldItem world : worlds) {
            // Compared with equals, so case and spaces must match exactly.
            if (mapName.equals(world.getShowName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the worlds is kept in the backup's folder name.
     */
    public static boolean isSaveRecoverable(String folderName, List<WorldItem> worlds) {
        for (WorldItem world : worlds) {
            if (folderName.equals(world.getFolder().getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean deleteBackup(String path) {
        return new File(path).delete();
    }

    private static File backupNow(String mapName, File worldFolder) throws IOException {
        File dir = new File(BACKUP_DIR);
        // The mkdirs result is not checked; a failure shows up when the stream is opened.
        dir.mkdirs();
        // The millisecond stamp keeps repeated backups of the same world apart.
        File zipFile = new File(dir, mapName + SEPARATOR + worldFolder.getName() + SEPARATOR
                + System.currentTimeMillis() + ".zip");
        // Closing the stream finishes the zip's central directory before the event is posted, so
        // listeners see a complete file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // The empty prefix puts the world's contents at the archive root rather than under a
            // folder named after the world, matching recoverMap, which unzips straight into the
            // world folder.
            zip(out, worldFolder, "");
        }
        EventBusHelper.post(new MapBackupEvents.BackupCreated(zipFile.getPath()));
        return zipFile;
    }

    private static void zip(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder cannot be read or is not a directory; that folder
        // is then left out.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Directory entries end in / and are written even when empty, so empty folders
                // come back on restore.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                // The recursion builds names such as sub/file.dat, relative to the world folder.
                zip(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
