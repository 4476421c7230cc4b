/*
 * Value object for one world folder that the app lists and passes between screens. The folder,
 * display name and marker id are fixed at construction, and the other values are derived from the
 * folder on demand.
 */
package com.duowan.groundhog.mctools.archive;

import android.text.format.Formatter;

import com.duowan.groundhog.mctools.util.WorldUtil;
import com.duowan.zaltalix.util.AppContext;

import java.io.File;
import java.io.Serializable;

/**
 * One saved world: its folder under the game's worlds folder, the name shown to the user and the
 * id read from the world's "<id>.yydat" marker file (-1 when there is none). Serializable, so it
 * can travel in an Intent extra.
 */
public class WorldItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private File folder;
    private String showName;
    private int id;

    public WorldItem(File folder, String showName, int id) {
        this.folder = folder;
        this.showName = showName;
        this.id = id;
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The world's level.dat, which holds the LastPlayed time among others.
     */
    public File getLevelDat() {
        // Only builds the path; the file may not exist.
        return new File(folder, "level.dat");
    }

    /**
     * The folder name, which is the world's code name in the game.
     */
    public String getName() {
        return folder.getName();
    }

    public String getShowName() {
        return showName;
    }

    public int getId() {
        return id;
    }

    /**
     * Size of the whole world folder, formatted for display (e.g. "1.25 MB").
     */
    public String getSize() {
        // Recomputed on every call through WorldUtil.computeDirSize; the application context
        // supplies the locale for formatting.
        return Formatter.formatFileSize(AppContext.getApplication(), WorldUtil.computeDirSize(folder));
    }
}
