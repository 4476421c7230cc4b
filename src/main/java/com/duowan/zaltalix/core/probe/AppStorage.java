/*
 * Points at a "zaltalix" folder on external storage, resolved once at class load, and treats an
 * "easter_egg" file inside it as a debug switch.
 */
package com.duowan.zaltalix.core.probe;

import android.os.Environment;

import java.io.File;

public class AppStorage {
    public static File baseDir;

    static {
        try {
            baseDir = new File(Environment.getExternalStorageDirectory(), "zaltalix");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebugEnabled() {
        File easterFile = new File(baseDir, "easter_egg");
        return easterFile.exists();
    }
}
