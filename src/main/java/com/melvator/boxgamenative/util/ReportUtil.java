/*
 * Builds analytics query strings and sends each event as two HTTP GET requests, one to each base
 * URL, on background tasks. reportEvent takes every field from the caller, while the three
 * game-event methods read the device ID and a file-stored UUID themselves, use that UUID as the
 * session id, and fix gse to "1". buildCommonUrl supplies the parameters shared by all events, and
 * doReport performs the request and only logs the response code.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportUtil {

	private static final String TAG = "ReportUtil";

	private static final String PRODUCT_NAME = "mcbox_lygame";
	private static final String OLD_BASE_URL = "http://stats-old.example/data.do?act=/event";
	private static final String NEW_BASE_URL = "http://stats-new.example/c.gif?act=zhwebevent";

	/**
	 * Shared pool allows at most three requests at once; each event queues two tasks.
	 */
	private static Executor sExecutor = Executors.newFixedThreadPool(3);

	/**
	 * Fire-and-forget: returns at once, nothing is retried or returned, and an IOException is only
	 * printed.
	 */
	private static void doReport(final String url) {
		LogUtil.LOGD("report url: " + url);
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) new URL(params[0])
							.openConnection();
					conn.connect();
					int responseCode = conn.getResponseCode();
					// Any status other than 200, including other 2xx codes, is logged as a
					// failure.
					if (responseCode != 200) {
						LogUtil.LOGE("report failed " + responseCode + " for "
								+ params[0]);
					} else {
						LogUtil.LOGD("report success " + responseCode + " for "
								+ params[0]);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		// Below API 11 the task uses AsyncTask's default execute, so sExecutor is not used there.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(sExecutor, url);
		} else {
			task.execute(url);
		}
	}

	/**
	 * Result starts with "&" so it can be appended straight after a base URL that already has a
	 * query string; values are appended as-is, not URL-encoded. With empty gse and rso the tail is
	 * "&gse=s1&rso=from_desktop".
	 */
	private static String buildCommonUrl(String app, String sId, String uid,
			String uuid, String gse, String rso) {
		StringBuilder sb = new StringBuilder();
		sb.append("&dty=pas&session_type=game").append("&pro=")
				.append(PRODUCT_NAME).append("&session_id=").append(sId)
				.append("&mid=").append(uid);
		// Only uuid is dropped when empty; a null sId, uid or app is appended as the text "null".
		if (!TextUtils.isEmpty(uuid)) {
			sb.append("&uuid=").append(uuid);
		}
		sb.append("&game=").append(app);
		String cgse = TextUtils.isEmpty(gse) ? "s1" : gse;
		sb.append("&gse=").append(cgse);
		String crso = TextUtils.isEmpty(rso) ? "from_desktop" : rso;
		sb.append("&rso=").append(crso);
		return sb.toString();
	}

	public static void reportEvent(String eid, String descri, String app,
			String sId, String uid, String uuid, String gse, String rso) {
		StringBuilder sb = new StringBuilder();
		sb.append(buildCommonUrl(app, sId, uid, uuid, gse, rso));
		sb.append("&eid=").append(eid);
		// The description is the only URL-encoded value, and it is left out entirely when null or
		// empty.
		if (!TextUtils.isEmpty(descri)) {
			try {
				sb.append("&eid_desc=").append(
						URLEncoder.encode(descri, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sb.append("&eid_desc=").append("");
			}
		}
		String params = sb.toString();
		// The same parameter string goes to both endpoints; the two requests may finish in either
		// order.
		String url1 = OLD_BASE_URL + params;
		String url2 = NEW_BASE_URL + params;
		doReport(url1);
		doReport(url2);
	}

	public static void reportGameEvent(Context context, String eid,
			String descri, String app, String rso) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Device ID becomes mid, and the file UUID is used as both session_id and uuid.
		String uid = tm.getDeviceId();
		String uuid = Util.getUUIDFromFile();
		StringBuilder sb = new StringBuilder();
		sb.append(buildCommonUrl(app, uuid, uid, uuid, "1", rso));
		sb.append("&eid=").append(eid);
		try {
			// Unlike reportEvent, descri is always encoded here, so a null descri makes URLEncoder
			// throw NullPointerException.
			sb.append("&eid_desc=").append(URLEncoder.encode(descri, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sb.append("&eid_desc=").append(eid);
		}
		String params = sb.toString();
		String url1 = OLD_BASE_URL + params;
		String url2 = NEW_BASE_URL + params;
		doReport(url1);
		doReport(url2);
	}

	public static void reportGameInstallCompleteEvent(Context context,
			String app, String rso) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tm.getDeviceId();
		String uuid = Util.getUUIDFromFile();
		StringBuilder sb = new StringBuilder();
		sb.append(buildCommonUrl(app, uuid, uid, uuid, "1", rso));
		// Fixed event id with a UTF-8 encoded description.
		sb.append("&eid=").append("game/install/complete");
		try {
			sb.append("&eid_desc=").append(
					URLEncoder.encode("游戏/安装/完成", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sb.append("&eid_desc=").append("game/install/complete");
		}
		String params = sb.toString();
		String url1 = OLD_BASE_URL + params;
		String url2 = NEW_BASE_URL + params;
		doReport(url1);
		doReport(url2);
	}

	public static void reportGameDownloadCompleteEvent(Context context,
			String app, String rso) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tm.getDeviceId();
		String uuid = Util.getUUIDFromFile();
		StringBuilder sb = new StringBuilder();
		sb.append(buildCommonUrl(app, uuid, uid, uuid, "1", rso));
		sb.append("&eid=").append("game/download/complete");
		try {
			sb.append("&eid_desc=").append(
					URLEncoder.encode("游戏/下载/完成", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sb.append("&eid_desc=").append("game/download/complete");
		}
		String params = sb.toString();
		String url1 = OLD_BASE_URL + params;
		String url2 = NEW_BASE_URL + params;
		doReport(url1);
		doReport(url2);
	}
}
