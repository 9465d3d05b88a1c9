package com.fenrimex.cpichealth.util;

import android.content.Context;
import android.location.LocationManager;

public class Utils {

	/**
	 * GPS 是否打开
	 */
	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
