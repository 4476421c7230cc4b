package com.duowan.zaltalix.core.state;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads and writes a colon-separated server list, relative to external storage, one
 * order:label:host:port entry per line.
 */
public class ExternalServerStore {


    public ExternalServerStore() {
        this.filePath = "games/com.mojang/minecraftpe/external_servers.txt";
    }

    public ExternalServerStore(String filePath) {
        this.filePath = filePath;
    }

    private static String shorten(String s) {
        // For example, a 25-character name keeps its first 20 characters, followed by "...".
        return s.length() > 20 ? s.substring(0, 20) + "..." : s;
    }

    private String filePath;

    public ExternalServerStore delete() {
        File file = new File(Environment.getExternalStorageDirectory(), filePath);
        if (file.exists()) {
            file.delete();
        }
        return this;
    }

    public ExternalServerStore removeByHost(String host) {
        List<ServerEntry> list = new ArrayList<ServerEntry>();
        load(list);
        boolean flag = false;
        int i = 0;
        // The index only moves forward when nothing was removed, so entries that follow a match
        // one after another are all dropped.
        while (i < list.size()) {
            ServerEntry e = list.get(i);
            if (e.host.equals(host)) {
                list.remove(i);
                flag = true;
            } else {
                i++;
            }
        }
        // The file is rewritten only when something was actually removed.
        if (flag) {
            save(list);
        }
        return this;
    }

    public ExternalServerStore addServer(String name, String host, String port) {
        List<ServerEntry> list = new ArrayList<ServerEntry>();
        ServerEntry s = new ServerEntry();
        s.order = 1;
        // Colons are swapped for a full-width colon, because a plain colon would split the label
        // into extra fields.
        s.label = "§e" + shorten(name).replaceAll(":", "：");
        s.host = host;
        s.port = port;
        load(list);
        for (int i = 0; i < list.size(); i++) {
            ServerEntry e = list.get(i);
            // Only the first entry with the same host and port is removed, and the new entry then
            // goes to the front.
            if (StringUtils.equals(e.host, s.host) && StringUtils.equals(e.port, s.port)) {
                list.remove(i);
                break;
            }
        }
        list.add(0, s);
        save(list);
        return this;
    }

    public ExternalServerStore load(List<ServerEntry> list) {
        File file = new File(Environment.getExternalStorageDirectory(), filePath);
        // A missing file is created empty and the list is left unchanged; creation fails if the
        // parent folders are missing.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String str = null;
            while ((str = reader.readLine()) != null) {
                // Empty lines, including the leading one save() writes, are skipped.
                if (!str.isEmpty()) {
                    ServerEntry e = parseEntry(str);
                    if (null != e) {
                        list.add(e);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {

        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
        return this;
    }

    public ServerEntry parseEntry(String str) {
        ServerEntry o = null;
        try {
            String[] parts = str.split(":");
            // Lines with fewer than four fields are dropped; extra fields are ignored, as is a
            // line whose order is not a number.
            if (parts.length >= 4) {
                ServerEntry s = new ServerEntry();
                s.order = Integer.parseInt(parts[0]);
                s.label = parts[1];
                s.host = parts[2];
                s.port = parts[3];
                o = s;
            }
        } catch (Exception e) {

        }
        return o;
    }

    public ExternalServerStore save(List<ServerEntry> list) {
        File file = new File(Environment.getExternalStorageDirectory(), filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < list.size(); i++) {
                // A newline is written before each entry, so the file starts with an empty line
                // and has no trailing newline.
                writer.newLine();
                ServerEntry s = list.get(i);
                // Orders are renumbered from 1 in list order; the stored order values are ignored.
                writer.write((i + 1) + ":" + s.label + ":" + s.host + ":" + s.port);
            }
            writer.close();
        } catch (Exception e) {

        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (Exception e) {

                }
            }
        }
        return this;
    }

    public static class ServerEntry {
        int order;
        String label;
        String host;
        String port;
    }
}
