package com.duowan.mcbox.zaltalix.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPrefs {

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

    public static boolean isCreateAllowed(Context context) {
        return true;
    }

    public static int getEnterRoomPunishTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterRoomConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EnterRoomPunishTime", 0);
    }

    public static int getCreateRoomPunishTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CreateRoomConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("CreateRoomPunishTime", 0);
    }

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

}
