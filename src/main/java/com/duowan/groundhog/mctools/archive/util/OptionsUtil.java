/*
 * Maps the options file on external storage to an Options object and back. getOptions parses it
 * line by line into the Options map, and writeOptions rewrites the file from that map. A read, a
 * setter call and a write therefore change one entry and keep the rest.
 */
package com.duowan.groundhog.mctools.archive.util;

import android.os.Environment;

import com.duowan.groundhog.mctools.archive.entity.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Reads and writes the game's options file, games/com.mojang/minecraftpe/options.txt on external
 * storage: plain text, one "key:value" entry per line.
 */
public class OptionsUtil {

    private static final String OPTIONS_PATH = "games/com.mojang/minecraftpe/options.txt";

    /**
     * Created eagerly; the object holds no state, so every call resolves the file anew.
     */
    private static OptionsUtil instance = new OptionsUtil();

    private OptionsUtil() {
    }

    public static OptionsUtil getInstance() {
        return instance;
    }

    private File getOptionsFile() {
        return new File(Environment.getExternalStorageDirectory(), OPTIONS_PATH);
    }

    /**
     * Returns null when the game has not written its options file yet or it cannot be read. A
     * line is split at its first colon; lines without one are skipped.
     */
    public Options getOptions() {
        File file = getOptionsFile();
        if (!file.exists()) {
            return null;
        }
        Options options = new Options();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 also skips a line that starts with a colon. Example: "mp_username:a:b"
                // gives key mp_username and value "a:b", which writeOptions puts back unchanged.
                if (colon > 0) {
                    options.getValues().put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return options;
    }

    /**
     * Rewrites the whole file from the options, in their order.
     */
    public void writeOptions(Options options) {
        File file = getOptionsFile();
        // Creates the game's folders if they are missing, so the FileOutputStream can open.
        file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            // Opening truncates the file; entries are written with "\n" endings whatever the file
            // used before.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (Map.Entry<String, String> entry : options.getValues().entrySet()) {
                writer.write(entry.getKey() + ":" + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            // Failures are only printed; the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
