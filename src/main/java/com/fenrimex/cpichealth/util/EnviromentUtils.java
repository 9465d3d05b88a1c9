package com.fenrimex.cpichealth.util;

import android.content.Context;

import java.util.ResourceBundle;

/**
 * Addresses of the web app, read from the settings (config.properties): webUrl is the start page,
 * updateUrl answers the version check.
 */
public class EnviromentUtils {

	/** 首页地址 */
	public static String getLoadUrl(Context context) {
		return ResourceBundle.getBundle("config").getString("webUrl");
	}

	/** 版本检查地址 */
	public static String getCheackUpdateUrl(Context context) {
		return ResourceBundle.getBundle("config").getString("updateUrl");
	}
}
