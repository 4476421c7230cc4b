/*
 * Static helpers over several SharedPreferences files: room creation stats, an announcement
 * string, punishment times, the selected game version and two search histories. Each search
 * history is stored as JSON array text under its own key in SearchHistoryConfig. Callers read a
 * list, pass it back to an add method that edits it in place and saves it, and clear a history by
 * saving an empty list.
 */
package com.duowan.mcbox.zaltalix.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppPrefs {

    /**
     * Increments CreateRoomCount and stores the current time as text in the yyyy:MM:dd HH:mm:ss
     * pattern, with colons between the date parts too. commit writes synchronously, so this call
     * waits for the disk write.
     */
    public static void recordCreateRoom(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CreateRoomConfig", Context.MODE_PRIVATE);
        int createRoomCount = sharedPreferences.getInt("CreateRoomCount", 0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String startDate = formatter.format(new Date(System.currentTimeMillis()));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CreateRoomTime", startDate);
        editor.putInt("CreateRoomCount", createRoomCount + 1);
        editor.commit();
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getAnnouncement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AnnouncementConfig", Context.MODE_PRIVATE);
        String announcement = sharedPreferences.getString("AnnouncementName", "");
        return announcement;
    }

    public static void saveAnnouncement(Context context, String announcement) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("AnnouncementConfig", Context.MODE_PRIVATE).edit();
        sharedPreferences.putString("AnnouncementName", announcement);
        sharedPreferences.commit();
    }

    /**
     * Always returns true; the context is not read.
     */
    public static boolean isCreateAllowed(Context context) {
        return true;
    }

    /**
     * Both punish times default to 0 when the key is absent, and nothing in this class writes
     * them.
     */
    public static int getEnterRoomPunishTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterRoomConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EnterRoomPunishTime", 0);
    }

    public static int getCreateRoomPunishTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CreateRoomConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("CreateRoomPunishTime", 0);
    }

    /**
     * Uses the application context, so callers need no context; the getter returns an empty string
     * until a name has been saved.
     */
    public static void saveSelectedGameVersion(String verName) {
        SharedPreferences.Editor editor = AppContext.getApplication().getSharedPreferences("GameVerSelectConfig", Context.MODE_PRIVATE).edit();
        editor.putString("GameVerSelectName", verName);
        editor.commit();
    }

    public static String getSelectedGameVersion() {
        SharedPreferences sharedPreferences = AppContext.getApplication().getSharedPreferences("GameVerSelectConfig", Context.MODE_PRIVATE);
        String announcement = sharedPreferences.getString("GameVerSelectName", "");
        return announcement;
    }

    /** Search histories keep at most this many keywords, newest first. */
    private static final int SEARCH_HISTORY_SIZE = 10;

    public static List<String> getFriendSearchHistory() {
        return getSearchHistory("FriendSearchHistory");
    }

    /** Puts keyword first in the shown list (once) and keeps the list. */
    public static void addFriendSearchHistory(List<String> history, String keyword) {
        addSearchHistory("FriendSearchHistory", history, keyword);
    }

    public static void clearFriendSearchHistory() {
        saveSearchHistory("FriendSearchHistory", new ArrayList<String>());
    }

    public static List<String> getPlayerSearchHistory() {
        return getSearchHistory("PlayerSearchHistory");
    }

    public static void addPlayerSearchHistory(List<String> history, String keyword) {
        addSearchHistory("PlayerSearchHistory", history, keyword);
    }

    public static void clearPlayerSearchHistory() {
        saveSearchHistory("PlayerSearchHistory", new ArrayList<String>());
    }

    /**
     * Reads the JSON text stored for name, defaulting to [], so an unknown key gives an empty
     * list. A JSONException is logged, and the items collected so far are returned, which is an
     * empty list when parsing fails at the start.
     */
    private static List<String> getSearchHistory(String name) {
        List<String> history = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AppContext.getApplication().getSharedPreferences("SearchHistoryConfig", Context.MODE_PRIVATE).getString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Edits the caller's list in place: List.remove drops only the first equal entry, keyword is
     * then put at index 0, and the tail is cut to SEARCH_HISTORY_SIZE. For [a, b, c] and b the
     * result is [b, a, c]; ten entries plus a new keyword drop the oldest.
     */
    private static void addSearchHistory(String name, List<String> history, String keyword) {
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > SEARCH_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        saveSearchHistory(name, history);
    }

    /**
     * apply writes asynchronously, unlike the commit calls above; new JSONArray(history) turns the
     * list into a JSON array of its strings.
     */
    private static void saveSearchHistory(String name, List<String> history) {
        AppContext.getApplication().getSharedPreferences("SearchHistoryConfig", Context.MODE_PRIVATE).edit()
                .putString(name, new JSONArray(history).toString()).apply();
    }

}
