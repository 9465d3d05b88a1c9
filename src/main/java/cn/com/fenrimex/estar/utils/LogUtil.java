/*
 * Thin wrappers over android.util.Log that replace a null message with the text "null". Each level
 * maps to the matching Log method.
 */
package cn.com.fenrimex.estar.utils;

import android.util.Log;

/**
 * 日志工具。android.util.Log 遇到 null 的内容会抛异常，这里先换成 "null" 再写。
 * f 是诊断日志（上传服务、网络变化），任何情况下都不抛异常。
 */
public class LogUtil {

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, text(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, text(msg));
	}

	public static void f(String tag, String msg) {
		// Throwable is caught, not just Exception, so even errors raised while logging never reach
		// the caller.
		try {
			Log.i(tag, text(msg));
		} catch (Throwable t) {
		}
	}
}
