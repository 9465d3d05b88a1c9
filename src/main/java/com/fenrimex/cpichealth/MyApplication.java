/*
 * Application subclass that keeps a static reference to its instance and caches the application
 * context. In onCreate it initializes Lib with the first activity's class name, and Plugins with
 * this app, the default SharedPreferences and its paths. It also keeps activities in the order
 * addCpicActivity received them, so callers can get the latest one or the most recent
 * MainActivity, or finish them all at once.
 */
package com.fenrimex.cpichealth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import belletec.libraries.Lib;
import belletec.plugins.Plugins;

import cn.com.fenrimex.estar.android.application.EstarApplication;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends EstarApplication {
	private static final String TAG = MyApplication.class.getSimpleName();
	private static MyApplication app = null;
	private static String packageName = "";
	public static PackageInfo nPackageInfo;
	private static Context mContext;

	public static final String appId = "YOUR_APP_ID";
	public static final String appSecret = "YOUR_APP_SECRET";
	public static final String FIRST_ACTIVITY = "com.fenrimex.cpichealth.ui.BangerActivity";

	/**
	 * Entries are only added one by one or removed all together by clearCpicActivity.
	 */
	private List<Activity> cpicActivityList = new ArrayList<Activity>();
	public boolean isMainActivity = false;

	public MyApplication() {
		super();
		// Set in the constructor, so getInstance returns this instance even before onCreate runs.
		app = this;
	}

	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();
		// The first activity is passed as a fully qualified class name string.
		Lib.initApplication(this, FIRST_ACTIVITY);
		Plugins.initApplication(this);
		Plugins.initSharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		Plugins.initPath(this);
	}

	/**
	 * 保存屏幕的高和宽
	 * @return
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	public static int get_screenWidth(){
		return screenWidth;
	}
	public static int get_screenHeight(){
		return screenHeight;
	}

	public static MyApplication getInstance() {
		if (app == null) {
			return new MyApplication();
		}
		return app;
	}

	public static String getAppPackageName() {
		return packageName;
	}

	public static PackageInfo getPackageInfo() {
		return nPackageInfo;
	}

	public static Context getMyApplicationContext() {
		return mContext;
	}

	/**
	 * 获得最后一个打开的Activity
	 * @return
	 */
	public Activity getLastActivity() {
		// Returns null when the list is empty.
		if (cpicActivityList.size() > 0) {
			return cpicActivityList.get(cpicActivityList.size() - 1);
		}
		return null;
	}

	public MainActivity getMainActivity() {
		// Scans from the end, so the most recently added MainActivity wins. The canonical name
		// must match exactly, so subclasses are not returned.
		for (int i = cpicActivityList.size() - 1; i >= 0; i--) {
			Activity act = cpicActivityList.get(i);
			if (act.getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName()))
				return (MainActivity) act;
		}
		return null;
	}

	public void addCpicActivity(Activity act) {
		cpicActivityList.add(act);
	}

	public void clearCpicActivity() {
		// Each activity is finished before the list is emptied, so none is left running with its
		// reference dropped.
		for (Activity activity : cpicActivityList) {
			activity.finish();
		}
		cpicActivityList.clear();
	}

	public boolean isToNotification = false;
}
