/*
 * Wraps one preferences file in static getters and setters, each key read with the default that
 * holds before any write. The user key comes from UserSession and the room password from
 * PasswordStore, not from this file. getKey, saveScope, saveRoomPassword and getRoomPassword are
 * second names for other methods and behave exactly the same.
 */
package com.duowan.mconline.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.util.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's key for the mini-game services, and the small settings the app keeps between runs:
 * the last room settings of the create screens, the city, guides already shown, the voice switch,
 * whether the user agreement was accepted.
 */
public class McboxKeyProvider {
    private static final String PREFS_NAME = "mcbox_key_provider";

    /**
     * The last room settings of the create screens, read back with {@link #get(KeyType)}.
     */
    public enum KeyType {
        /**
         * The constant names themselves are the preference keys, so renaming one loses whatever
         * was stored under it.
         */
        TYPE_MAP_NAME,
        TYPE_ROOM_NAME,
        TYPE_FILE_NAME,
        TYPE_GAME_MODE,
        TYPE_PVP_WINNER_CNT
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's id as text, the key the mini-game server knows the user by; "" when
     * nobody is signed in.
     */
    public static String getMcboxKey() {
        // Example: user 1234 gives "1234", and an id of 0 or below gives an empty key.
        long userId = UserSession.getInstance().getUserId();
        return userId > 0 ? String.valueOf(userId) : "";
    }

    public static String getKey() {
        return getMcboxKey();
    }

    /**
     * The stored setting: a String for the names, an Integer for the game mode (1 when never
     * saved) and the winner count (10 when never saved).
     */
    public static Object get(KeyType type) {
        // The result is an Object, so callers cast it: Integer for the two int keys, String for
        // the rest.
        switch (type) {
            case TYPE_GAME_MODE:
                return prefs().getInt(type.name(), 1);
            case TYPE_PVP_WINNER_CNT:
                return prefs().getInt(type.name(), 10);
            default:
                // Names never saved read as empty text.
                return prefs().getString(type.name(), "");
        }
    }

    public static void saveRoomSettings(String mapName, String roomName, int gameMode, String fileName) {
        // A single edit, so the four values are written together.
        prefs().edit()
                .putString(KeyType.TYPE_MAP_NAME.name(), mapName)
                .putString(KeyType.TYPE_ROOM_NAME.name(), roomName)
                .putInt(KeyType.TYPE_GAME_MODE.name(), gameMode)
                .putString(KeyType.TYPE_FILE_NAME.name(), fileName)
                .apply();
    }

    public static void saveRoomConfig(String mapName, String roomName, int gameMode, String fileName, int winnerCount) {
        // The winner count goes in a second apply after the other four, so the five values are not
        // one write.
        saveRoomSettings(mapName, roomName, gameMode, fileName);
        prefs().edit().putInt(KeyType.TYPE_PVP_WINNER_CNT.name(), winnerCount).apply();
    }

    /**
     * The players a new room is open to, as last chosen.
     */
    public static void saveRoomScope(int scope) {
        prefs().edit().putInt("room_scope", scope).apply();
    }

    public static void saveScope(int scope) {
        saveRoomScope(scope);
    }

    /** The scope last chosen; 1 (all players) when none was. */
    public static int getRoomScope() {
        return prefs().getInt("room_scope", 1);
    }


    /**
     * The room password is the one {@link PasswordStore} keeps.
     */
    public static void savePassword(String password) {
        PasswordStore.savePassword(AppContext.getApplication(), password);
    }

    public static void saveRoomPassword(String password) {
        savePassword(password);
    }

    public static String getPassword() {
        return PasswordStore.getPassword(AppContext.getApplication());
    }

    public static String getRoomPassword() {
        return getPassword();
    }

    /**
     * "" when not known yet.
     */
    public static String getCity() {
        return prefs().getString("city", "");
    }

    public static void setCity(String city) {
        prefs().edit().putString("city", city).apply();
    }

    /**
     * Ids of the announcements already shown; the set may be changed and saved back.
     */
    public static Set<String> getShownAnnouncementIds() {
        // The set that SharedPreferences returns must not be changed, so a copy is handed out.
        // Changes to it count only after saveShownAnnouncementIds.
        return new HashSet<>(prefs().getStringSet("shown_announcement_ids", new HashSet<>()));
    }

    public static void saveShownAnnouncementIds(Set<String> ids) {
        // Copied again, so the stored set is not the caller's object, which the caller may change
        // later.
        prefs().edit().putStringSet("shown_announcement_ids", new HashSet<>(ids)).apply();
    }

    public static boolean isShowFriendGuide() {
        // Like the other guide flags, this reads true until it is set to false.
        return prefs().getBoolean("show_friend_guide", true);
    }

    public static void setShowFriendGuide(boolean show) {
        prefs().edit().putBoolean("show_friend_guide", show).apply();
    }

    /** The in-game player list's guide, shown until tapped away. */
    public static boolean shouldShowPlayerListGuide() {
        return prefs().getBoolean("show_player_list_guide", true);
    }

    public static void setShowPlayerListGuide(boolean show) {
        prefs().edit().putBoolean("show_player_list_guide", show).apply();
    }

    /** The in-game room-lock guide, shown to hosts until tapped away. */
    public static boolean isShowLockGuide() {
        return prefs().getBoolean("show_lock_guide", true);
    }

    public static void setShowLockGuide(boolean show) {
        prefs().edit().putBoolean("show_lock_guide", show).apply();
    }

    public static boolean shouldShowEmotionGuide() {
        return prefs().getBoolean("show_emotion_guide", true);
    }

    public static void markEmotionGuideShown() {
        // No value is taken here, and nothing in this class turns the emotion guide back on once
        // it is marked shown.
        prefs().edit().putBoolean("show_emotion_guide", false).apply();
    }

    /** Whether the user accepted the user agreement that a room's creation asks for. */
    public static boolean isEulaAccepted() {
        return prefs().getBoolean("eula_accepted", false);
    }

    public static void setEulaAccepted() {
        // Likewise only true can be stored; nothing here withdraws the acceptance.
        prefs().edit().putBoolean("eula_accepted", true).apply();
    }

    /**
     * The answered server invites as JSON, "" when none are kept.
     */
    public static String getInviteCache() {
        return prefs().getString("invite_cache", "");
    }

    public static void saveInviteCache(String json) {
        prefs().edit().putString("invite_cache", json).apply();
    }

    /**
     * Voice chat is on until it is turned off, as when its native library cannot be had.
     */
    public static boolean isSupported() {
        return prefs().getBoolean("voice_enabled", true);
    }

    public static void setVoiceEnabled(boolean enabled) {
        prefs().edit().putBoolean("voice_enabled", enabled).apply();
    }
}
