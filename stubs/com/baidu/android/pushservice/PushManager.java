/*
 * Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (an outside service
 * that is not served): startWork and stopWork switch a started flag; no messages are delivered.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean started;

	/** loginType 0 signs in with the API key. */
	public static synchronized void startWork(Context context, int loginType, String key) {
		started = true;
	}

	public static synchronized void stopWork(Context context) {
		started = false;
	}

	public static synchronized boolean isPushEnabled(Context context) {
		return started;
	}
}
