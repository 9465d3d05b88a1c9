package com.fenrimex.cpichealth.util;

import android.util.Log;

/**
 * 日志工具. A null tag or message is logged as "null": android.util.Log itself refuses a null
 * message.
 */
public class L {
	private static final String TAG = "cpichealth";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(String.valueOf(tag), String.valueOf(msg), t);
	}

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
