/*
 * Reads and writes per-account request values and app settings. The nonce and server time come
 * from the record DbUtils keeps for a mobile number. The app id, name, version and IP address live
 * in the private SharedPreferences file named by SHAREROOTPATH. readIp and saveIp take their
 * Context from OpenUdbSdk.INSTANCE rather than from a parameter.
 */
package com.yy.android.sdkServices;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.Info;

public class SharedPreferencesHelper {
	private static final String SHAREROOTPATH = "yyudb2";
	
	private static final String cnonce = "cnonce";
	private static final String stime = "stime";
	private static final String IPADDRESS = "ipaddress";
	
	/**
	 * With a stored record the nonce is the stored index plus one, and it is written back, so
	 * consecutive calls increase (index 41 gives 42, then 43). With no record it falls back to the
	 * current millisecond time and saves nothing. synchronized keeps two callers from reading the
	 * same index.
	 */
	public static synchronized long getC_nonce(Context context, String mobile) {
		Info mInfo = DbUtils.getInfo(mobile);
		long c_nonce;
		if (mInfo != null) {
			c_nonce = mInfo.getIndex() + 1L;
			saveC_nonce(context, c_nonce, mobile);
		} else {
			c_nonce = System.currentTimeMillis();
		}		
		return c_nonce;
	}
	
	/**
	 * Returns the record's stored callback string, or the current millisecond time as text when no
	 * record exists for the number.
	 */
	public static String getS_time(Context context, String mobile) {
		Info mInfo = DbUtils.getInfo(mobile);
		if (mInfo != null) {
			return mInfo.getCallback();
		} else {
			return System.currentTimeMillis() + "";
		}
	}

	/**
	 * Each field falls back to its placeholder default when its key has never been saved.
	 */
	public static AppInfo readAppid(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				SHAREROOTPATH, Context.MODE_PRIVATE);
		AppInfo info = new AppInfo(
				prefs.getString("AppInfo0x000002", "setudbid"),
				prefs.getString("AppInfo0x000003", "setudbidname"),
				prefs.getString("AppInfo0x000003", "setudbidversion"));
		return info;
	}
	public static String readIp(){
		SharedPreferences prefs = OpenUdbSdk.INSTANCE.getContext()
				.getSharedPreferences(SHAREROOTPATH, Context.MODE_PRIVATE);
		// Returns an empty string when no IP has been saved yet.
		return prefs.getString(IPADDRESS, "");
		
	}
	public static void saveApp(Context context, AppInfo info) {
		SharedPreferences prefs = context.getSharedPreferences(SHAREROOTPATH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AppInfo0x000002", info.getAppid());
		editor.putString("AppInfo0x000003", info.getAppname());
		editor.putString("AppInfo0x000003", info.getVersion());
	    // commit writes synchronously and blocks the calling thread until the preferences file is
	    // written.
	    editor.commit();	
	}

	private static void saveC_nonce(Context context, long c_nonce, String mobile) {
		DbUtils.updateInfoIndex(mobile, c_nonce);
	}
	
	public static void saveIp(String ip){
		SharedPreferences prefs = OpenUdbSdk.INSTANCE.getContext()
				.getSharedPreferences(SHAREROOTPATH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IPADDRESS, ip);
        editor.commit();
	}

	/**
	 * Stores the value as the record's callback, which getS_time later returns for the same
	 * number.
	 */
	public static void saveS_time(Context context, String mobile, String stime) {
		DbUtils.updateInfoCB(stime, mobile);
	}
}
