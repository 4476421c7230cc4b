/*
 * Keeps analytics events in private shared preferences until a flush sends them to MobclickAgent.
 * saveEvent turns its varargs into a JSON array of strings and stores it under the event name.
 * scheduleFlush later runs reportSavedEvents on the RxJava io scheduler, which empties the store
 * and rebuilds each array into key/value attributes for one onEvent call per stored name.
 */
package com.duowan.zaltalix.core.probe;

import android.content.Context;

import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EventStats {
    public static void scheduleFlush() {
        SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(), FlushEventsTask.getInstance());
    }

    public static void logProcess(Object... pair) {
        saveEvent("e_game_process", pair);
    }

    /**
     * Writes synchronously with commit; a second save under the same name before a flush replaces
     * the first, so only the latest survives.
     */
    public static void saveEvent(String name, Object... pair) {
        AppContext.getApplication().getSharedPreferences("next_time", Context.MODE_PRIVATE).
                edit().putString(name, toJson2(pair)).commit();
    }

    public static void reportSavedEvents() {
        Map<String, ?> map = AppContext.getApplication()
                .getSharedPreferences("next_time", Context.MODE_PRIVATE).getAll();
        // The snapshot is taken and the store cleared before any report is sent, so each stored
        // event is reported at most once even if sending fails part way.
        AppContext.getApplication().getSharedPreferences("next_time", Context.MODE_PRIVATE)
                .edit().clear().commit();
        Set<? extends Map.Entry<String, ?>> set = map.entrySet();
        Iterator<? extends Map.Entry<String, ?>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ?> e = it.next();
            String abbr = e.getKey();
            Object v = e.getValue();
            if (v instanceof String) {
                try {
                    String[] array = new Gson().fromJson((String) v, String[].class);
                    Map<String, String> attributes = new HashMap<>();
                    // Elements pair up as key, value, key, value; an odd trailing element is
                    // dropped, e.g. ["map","a","mode"] gives {map=a}.
                    for (int i = 0; i < array.length - 1; i += 2) {
                        attributes.put(array[i], array[i + 1]);
                    }
                    MobclickAgent.onEvent(AppContext.getApplication(), abbr, attributes);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static String[] toStrings(Object... objects) {
        String[] ret = new String[objects.length];
        for (int i = 0; i < ret.length; i++) {
            // A null argument becomes an empty string rather than being skipped, so later keys and
            // values keep their positions.
            if (objects[i] == null) {
                ret[i] = "";
            } else {
                ret[i] = String.valueOf(objects[i]);
            }
        }
        return ret;
    }

    public static String toJson2(Object... objects) {
        String[] stringObjects = toStrings(objects);
        Gson gson = new Gson();
        return gson.toJson(stringObjects);
    }

}
