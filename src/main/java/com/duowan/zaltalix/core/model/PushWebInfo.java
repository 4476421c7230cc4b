/*
 * Holds the id, title, description and raw URL of a pushed web item, filled from JSON by Gson.
 */
package com.duowan.zaltalix.core.model;

import com.google.gson.Gson;

public class PushWebInfo {
    public int id;
    public String title;
    public String description;
    public String rawUrl;

    /**
     * Creates a new Gson on each call and maps JSON keys onto the public fields by name. Malformed
     * JSON makes Gson throw.
     */
    public static PushWebInfo newFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PushWebInfo.class);
    }

}
