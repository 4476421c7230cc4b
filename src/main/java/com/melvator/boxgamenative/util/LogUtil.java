/*
 * Thin wrappers over android.util.Log under one tag: errors always logged, debug lines only while
 * BoxGameNative.isDebug is true.
 */
package com.melvator.boxgamenative.util;

import android.util.Log;

import com.melvator.boxgamenative.BoxGameNative;

public class LogUtil {

	 private static final String TAG = "BoxGameNative";

	public static void LOGE(String msg) {
		Log.e(TAG, msg);
	}

	public static void LOGE(Throwable tr) {
		Log.e(TAG, tr+"");
	}

	public static void LOGD(String msg){
		if (BoxGameNative.isDebug) {
			Log.d(TAG, msg);
		}
	}
}
