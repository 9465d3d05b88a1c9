package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS 开关检查。
 */
public class GPSCheck {

	/**
	 * Returns true when GPS is OFF (the caller then asks the user to open it).
	 */
	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
