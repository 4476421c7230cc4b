/*
 * Parses a string of key=value pairs separated by ';' into a sorted map, used for the
 * emergency-fix parameter. getValue returns null for any key that was not parsed.
 */
package com.duowan.mcbox.config;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import org.apache.commons.lang3.StringUtils;

public class OnlineConfigParser {
    private Map<String, String> entries;

    public OnlineConfigParser(String onlineConfig) {
        entries = new TreeMap<>();
        parseConfig(onlineConfig);
    }

    private void parseConfig(String onlineConfig) {
        // Null or empty input leaves the map empty. StringUtils.split drops empty tokens, so
        // "a=1;;b=2" gives two pairs.
        if (!TextUtils.isEmpty(onlineConfig)) {
            Observable.from(StringUtils.split(onlineConfig, ';'))
                    .subscribe(onlineConfig1 -> putEntry(onlineConfig1));
        }
    }

    final void putEntry(String oneShot) {
        String[] entry = StringUtils.split(oneShot, '=');

        // Pairs that do not split into exactly two parts are dropped, for example "a=1=2" or "=1".
        // Adjacent '=' count as one separator, so "a==1" is kept. A later duplicate key overwrites
        // the earlier value.
        if (null == entry || entry.length != 2) return;

        String key = StringUtils.trim(entry[0]);
        String value = StringUtils.trim(entry[1]);
        entries.put(key, value);
    }

    public String getValue(String key) {
        return entries.get(key);
    }

}
