/*
 * Collects request fields into one JSONObject through chained put calls, then serialises it with
 * build. Callers chain puts and call build once. A field that cannot be stored ends the chain with
 * an unchecked exception.
 */
package com.duowan.mcbox.serverapi.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a request to the game-logic server, one field at a time.
 */
public class ParamsBuilder {
    private final JSONObject params = new JSONObject();

    /**
     * Yields the body of a request with no fields: the text of an empty JSON object.
     */
    public static String empty() {
        return new ParamsBuilder().build();
    }

    /**
     * A repeated key replaces the earlier value, so the last put wins.
     */
    public ParamsBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects values such as NaN or infinite numbers with a checked
            // JSONException. Rethrowing it unchecked keeps put chainable, with the key as the
            // message.
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public String build() {
        return params.toString();
    }
}
