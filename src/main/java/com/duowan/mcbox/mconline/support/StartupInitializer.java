/*
 * Makes sure the "zaltalix" folder exists on external storage when an instance is built, and
 * throws IOException when it is missing and cannot be created.
 */
package com.duowan.mcbox.mconline.support;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Prepares what the app keeps on shared storage before the first screen: the "zaltalix" folder,
 * where UserSession backs up the visitor id.
 */
public class StartupInitializer {

    public StartupInitializer() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "zaltalix");
        // An existing folder skips mkdirs; a plain file with that name makes mkdirs fail.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
