package com.fenrimex.cpichealth.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenrimex.cpichealth.MyApplication;

/**
 * 常量：百度推送的 api_key（清单 meta-data），版本号与版本名，屏幕宽高
 */
public class Coatans {
	public static int VERSION = 0;
	public static String VERSIONNAME = "";
	public static int DisplayWidth;
	public static int DisplayHeight;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		DisplayWidth = dm.widthPixels;
		DisplayHeight = dm.heightPixels;
		Context context = MyApplication.getMyApplicationContext();
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				VERSION = info.versionCode;
				VERSIONNAME = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	/**
	 * 百度推送的 api_key，读清单中的 meta-data "api_key"，没有时为 ""
	 */
	public static String getBaiduApiKey() {
		Context context = MyApplication.getMyApplicationContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.getString("api_key") != null) {
				return ai.metaData.getString("api_key");
			}
		} catch (Exception e) {
		}
		return "";
	}
}
