/*
 * In-memory copy of the options file, which OptionsUtil fills through getValues and writes back in
 * map order. The typed accessors only read or write string entries of that map.
 */
package com.duowan.groundhog.mctools.archive.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's options, one "key:value" entry per line of its options file. Every entry read is
 * kept in file order, so writing the options back changes only the values that were set.
 */
public class Options {

    /**
     * Insertion-ordered: a put on an existing key keeps its place and a new key goes to the end.
     * Setting mp_username on a file that lacks it appends it as the last line.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public Map<String, String> getValues() {
        return values;
    }

    public String getMp_username() {
        return values.get("mp_username");
    }

    public void setMp_username(String mp_username) {
        // A null value is kept and written back as "mp_username:null".
        values.put("mp_username", mp_username);
    }

    public void setGfx_renderdistance_new(String gfx_renderdistance_new) {
        values.put("gfx_renderdistance_new", gfx_renderdistance_new);
    }

    public String getDev_autoloadlevel() {
        return values.get("dev_autoloadlevel");
    }

    public void setDev_autoloadlevel(String dev_autoloadlevel) {
        values.put("dev_autoloadlevel", dev_autoloadlevel);
    }

    /**
     * Null when the file has no such entry or its value is not a number.
     */
    public Integer getMp_server_visible() {
        try {
            // Integer.valueOf throws NumberFormatException for a missing entry as well as for text
            // such as "abc", so both give null.
            return Integer.valueOf(values.get("mp_server_visible"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setMp_server_visible(Integer mp_server_visible) {
        // A null argument is stored as the text "null", which the getter then reads back as null.
        values.put("mp_server_visible", String.valueOf(mp_server_visible));
    }

    public void setGame_skintypefull(String game_skintypefull) {
        values.put("game_skintypefull", game_skintypefull);
    }

    public void setGame_lastcustomskinnew(String game_lastcustomskinnew) {
        values.put("game_lastcustomskinnew", game_lastcustomskinnew);
    }
}
