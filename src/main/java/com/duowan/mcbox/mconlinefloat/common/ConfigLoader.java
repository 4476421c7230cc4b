/*
 * Picks the played world as the folder with the newest level.dat, then parses the named file there
 * into the given type with Gson. Returns null when no world has a level.dat or when the file is
 * absent. A file that exists but cannot be read throws IOException, and malformed JSON fails
 * inside Gson.
 */
package com.duowan.mcbox.mconlinefloat.common;

import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reads a mini-game's settings from the map being played: the JSON file of that name in the
 * world's folder. The world played is the one the game loaded last, whose level.dat the launch
 * touched last. The host reads them; the game shares what the guests need.
 */
public class ConfigLoader {

    /** The settings in the file, or null when the map has no such file. */
    public static <T> T load(String name, Class<T> type) throws IOException {
        File world = playedWorld();
        File file = world == null ? null : new File(world, name);
        if (file == null || !file.isFile()) {
            return null;
        }
        return new Gson().fromJson(FileUtils.readFileToString(file, "UTF-8"), type);
    }

    static File playedWorld() {
        // listFiles returns null when the folder is missing or cannot be listed, which leaves
        // played null.
        File[] worlds = LaunchHelper.getWorldDir().listFiles();
        File played = null;
        if (worlds != null) {
            for (File w : worlds) {
                File level = new File(w, "level.dat");
                // Folders without a level.dat are skipped. e.g. worlds A modified at 100 and B at
                // 200 pick B. The comparison is strict, so on equal times the first one found is
                // kept.
                if (level.isFile() && (played == null || level.lastModified() > new File(played, "level.dat").lastModified())) {
                    played = w;
                }
            }
        }
        return played;
    }
}
