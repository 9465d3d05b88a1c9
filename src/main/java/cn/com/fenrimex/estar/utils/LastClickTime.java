/*
 * Debounces clicks by comparing the current time with one static timestamp shared by all four
 * checks, which differ only in window length.
 */
package cn.com.fenrimex.estar.utils;

/**
 * 功能：防止双击事件
 */
public class LastClickTime {
	private static long lastClickTime;

	/**
	 * 功能：3秒钟防止双击事件
	 */
	public static boolean isFastDoubleClick_3() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 3 * 1000) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	/**
	 * 功能：2秒钟防止双击事件
	 */
	public static boolean isFastDoubleClick_2() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A call inside the window returns true without updating the time, so the window runs from
		// the last accepted click: after one accepted at 0, a call at 1999 ms is rejected and one
		// at 2000 is accepted.
		if (0 < timeD && timeD < 2 * 1000) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	/**
	 * 功能：2.5秒钟防止双击事件
	 */
	public static boolean isFastDoubleClick_2_5() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 2500) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	/**
	 * 功能：1秒钟防止双击事件
	 */
	public static boolean isFastDoubleClick_1() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1 * 1000) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

}
