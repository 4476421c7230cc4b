/*
 * Reads the label tables from OnlineConfig parameters and parses them with Gson on every call, so
 * a changed parameter takes effect the next time a getter runs. The map getters all go through
 * readMap, which parses into a LinkedHashMap so the JSON order is kept. getTagList parses a list
 * of strings instead. A blank parameter gives an empty, mutable collection rather than null, so
 * callers need no null check.
 */
package com.duowan.mconline.core.config;

import com.duowan.mcbox.config.OnlineConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The labels that servers and tribes are sorted by, read from the online parameters:
 * server_tags, server_versions and tribe_types hold JSON objects from id to name, such as
 * {"1":"生存","2":"建筑"}, and tribe_tags a JSON array of names. A parameter that is not set
 * gives no labels.
 */
public class TagUtils {
    private static final String SERVER_TAGS = "server_tags";
    private static final String SERVER_VERSIONS = "server_versions";
    private static final String TRIBE_TYPES = "tribe_types";
    private static final String TRIBE_TAGS = "tribe_tags";

    /**
     * One stateless instance; no getter caches a parsed result.
     */
    private static final TagUtils INSTANCE = new TagUtils();

    private TagUtils() {
    }

    public static TagUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Server tags by id, in the order the parameter lists them.
     */
    public Map<Integer, String> getTagMap() {
        return readMap(SERVER_TAGS);
    }

    /**
     * Game versions servers run, by id.
     */
    public Map<Integer, String> getVersionMap() {
        return readMap(SERVER_VERSIONS);
    }

    /**
     * Same as getVersionMap.
     */
    public Map<Integer, String> getGameVerMap() {
        return getVersionMap();
    }

    /**
     * The names of the given server tags; ids without a name are left out.
     */
    public List<String> getTagNames(List<Integer> tagIds) {
        // The tag map is read and parsed once per call, not once per id.
        Map<Integer, String> tags = getTagMap();
        List<String> names = new ArrayList<>();
        if (tagIds != null) {
            for (Integer id : tagIds) {
                // Example: with tags {1:A, 2:B} and ids [2, 3, 1], the result is [B, A]. A null id
                // list gives an empty list.
                if (tags.containsKey(id)) {
                    names.add(tags.get(id));
                }
            }
        }
        return names;
    }

    /**
     * Tribe types by id.
     */
    public Map<Integer, String> getTypeMap() {
        return readMap(TRIBE_TYPES);
    }

    /**
     * Same as getTypeMap.
     */
    public Map<Integer, String> getTribeTypes() {
        return getTypeMap();
    }

    /**
     * The tags a tribe can choose from.
     */
    public List<String> getTagList() {
        List<String> tags = read(TRIBE_TAGS, new TypeToken<List<String>>() {
        }.getType());
        // read returns null for a blank parameter, and that null is replaced here by an empty
        // list.
        return tags != null ? tags : new ArrayList<>();
    }

    private Map<Integer, String> readMap(String key) {
        // For this map type, Gson turns the JSON object's string keys, such as "1", into Integer
        // keys.
        Map<Integer, String> map = read(key, new TypeToken<LinkedHashMap<Integer, String>>() {
        }.getType());
        return map != null ? map : new LinkedHashMap<>();
    }

    private <T> T read(String key, Type type) {
        String json = OnlineConfig.getInstance().getParam(key);
        // isBlank treats null, empty and whitespace-only values alike, so an unset parameter never
        // reaches Gson.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        // A new Gson is made on each call. Malformed JSON makes fromJson throw, and the exception
        // reaches the caller.
        return new Gson().fromJson(json, type);
    }
}
