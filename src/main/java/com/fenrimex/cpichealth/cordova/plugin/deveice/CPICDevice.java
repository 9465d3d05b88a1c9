/*
 * A Cordova plugin that answers JavaScript actions with device data: a Baidu location fix, device
 * and app details, network, GPS and Wi-Fi state, a stored GPS preference, and the result of an
 * HTTP GET. Location actions store their callback in mCallbackContext and set a flag, and the call
 * returns at once. MyLocationListener later sends the fix to that callback, clears the flag and
 * stops the client. A later location request replaces the callback of an earlier one that is still
 * pending. The LocationClient is built once and reused; later requests change only the coordinate
 * type.
 */
package com.fenrimex.cpichealth.cordova.plugin.deveice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenrimex.cpichealth.http.HttpAsyncTask;
import com.fenrimex.cpichealth.util.Coatans;
import com.fenrimex.cpichealth.util.L;
import com.fenrimex.cpichealth.util.NetWorkUtil;
import com.fenrimex.cpichealth.util.SPUtils;
import com.fenrimex.cpichealth.util.Utils;

import java.net.HttpURLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPICDevice extends CordovaPlugin {
	/**
	 * Set in initialize; several methods use the inherited cordova field for the same activity
	 * instead.
	 */
	private CordovaInterface m_cordova;
	/**
	 * Callback of the latest location request, answered later by the listener or by the offline
	 * branch of startLocation.
	 */
	private CallbackContext mCallbackContext;

	/**
	 * Created on the first location request made while online, then reused.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		m_cordova = cordova;
	}

	/**
	 * Mark which kind of location reply is pending; execute sets them before startLocation, and
	 * they are cleared once a reply is sent.
	 */
	private boolean isGetLoactionInfo = false;
	private boolean isGetSimpleLoactionInfo = false;

	// 定位 startLocation
	private void startLocation(String coorType) {
		L.e("come in startLocation");
		if (NetWorkUtil.isNetworkConnected(cordova.getActivity())) {
			if (mLocationClient == null) {

				mLocationClient = new LocationClient(m_cordova.getActivity());
				mLocationClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();

				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
				// GPS use follows the device setting at the moment the client is built, and later
				// calls keep it.
				option.setOpenGps(Utils.checkGPS(m_cordova.getActivity()));// 使用GPS
				option.setCoorType(coorType);// 设置返回的坐标类型
				option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
				mLocationClient.setLocOption(option);
				mLocationClient.requestLocation();
				mLocationClient.start();
			} else {
				LocationClientOption option = mLocationClient.getLocOption();
				option.setCoorType(coorType);// 设置返回的坐标类型
				mLocationClient.setLocOption(option);
				mLocationClient.requestLocation();
				mLocationClient.start();
			}

		} else {

			// Offline, the client is not started, so no fix will arrive; each pending request is
			// answered now and its flag cleared.
			if (isGetLoactionInfo) {
				showMes("网络已断开", 0);
				mCallbackContext.success("false");
				isGetLoactionInfo = false;
			}
			if (isGetSimpleLoactionInfo) {
				// Any failure while building this reply is swallowed, and the flag is still
				// cleared below.
				try {
					JSONObject jb = new JSONObject();
					jb.put("type", 0);
					jb.put("result", "网络已断开");
					mCallbackContext.success(jb.toString());
				} catch (Exception e) {
				}
				isGetSimpleLoactionInfo = false;
			}

		}
	}

	/**
	 * Returns true for every action, including unknown ones, which get no reply.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("getLoactionInfo")
				|| action.equals("getSimpleLoactionInfo")) {
			// Both location actions reply later through the listener, so the callback must be
			// kept.
			mCallbackContext = callbackContext;
			if (action.equals("getLoactionInfo")) {
				isGetLoactionInfo = true;
				startLocation("bd09ll");
			}
			if (action.equals("getSimpleLoactionInfo")) {
				isGetSimpleLoactionInfo = true;
				startLocation("gcj02");
			}
		} else if (action.equals("getDeviceInfo")) {
			// Keys missing from preferences give empty strings; osVersion is e.g. "Android" + "10"
			// = "Android10", and screenResolution e.g. "1080*1920".
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(m_cordova.getActivity());
			String channelId = sp.getString("channelId", "");
			String userId = sp.getString("userId", "");
			String deviceNo = sp.getString("deviceId", "");
			JSONObject js = new JSONObject();
			js.put("userId", userId);
			js.put("version", Coatans.VERSION);
			js.put("versionName", Coatans.VERSIONNAME);
			js.put("deviceNo", deviceNo);
			js.put("channelId", channelId);
			js.put("osVersion", "Android" + Build.VERSION.RELEASE);
			js.put("machineModel", Build.MODEL);
			js.put("from", "healthapp");
			js.put("screenResolution", Coatans.DisplayWidth + "*" + Coatans.DisplayHeight);
			L.e("deviceNo= +userId+channelId=" + deviceNo + "   " + userId
					+ "----" + channelId);
			callbackContext.success(js);
		} else if (action.equals("isNetwork")) {
			L.e("network==");
			// Replies with the strings "true"/"false"; a false reply also shows a dialog.
			if (NetWorkUtil.isNetworkConnected(cordova.getActivity())) {
				callbackContext.success("true");
			} else {
				callbackContext.success("false");
				showMes("网络已断开", 0);
			}
		} else if (action.equals("isGpsEnable")) {

			boolean isGpsEnable = Utils.checkGPS(m_cordova.getActivity());
			callbackContext.success(String.valueOf(isGpsEnable));
		} else if (action.equals("gpsEnable")) {

			// "" returns the stored preference (default true). "true" is stored only if device GPS
			// is on; otherwise a dialog is shown, false is stored and "false" is returned. "false"
			// stores false. Any other value gets no reply.
			String gpsEnable = args.getString(0);
			if (gpsEnable.equals("")) {
				boolean SPUtils_gpsEnable = (Boolean) SPUtils.get(
						m_cordova.getActivity(), "gpsEnable", true);
				L.e("zej", "======SPUtils_gpsEnable====" + SPUtils_gpsEnable);
				callbackContext.success(SPUtils_gpsEnable + "");
			} else if (gpsEnable.equals("true")) {

				if (!Utils.checkGPS(m_cordova.getActivity())) {
					new AlertDialog.Builder(m_cordova.getActivity())
							.setMessage(
									"设备GPS未启用，请您手动开启手机设置的GPS功能。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					callbackContext.success("false");
					SPUtils.put(m_cordova.getActivity(), "gpsEnable", false);

				} else {
					SPUtils.put(m_cordova.getActivity(), "gpsEnable", true);
					callbackContext.success("true");
				}

			} else if (gpsEnable.equals("false")) {

				SPUtils.put(m_cordova.getActivity(), "gpsEnable", false);
				callbackContext.success("false");
			}

		} else if (action.equals("getWifiSsid")) {
			WifiManager wifiManager = (WifiManager) cordova.getActivity()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// The SSID is sent only when Wi-Fi is enabled, as Android reports it (possibly wrapped
			// in quotes); otherwise the reply is an empty string.
			int statusCode = wifiManager.getWifiState();
			if (statusCode == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();

				String ssid = wifiInfo.getSSID();
				callbackContext.success(ssid);
			} else {
				callbackContext.success("");
			}
		} else if (action.equals("httpGetRequest")) {
			// The action name serves as the task info. HTTP 200 sends the body through success,
			// and any other status sends the content through error.
			String url = args.getString(0);
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(action, url, "GET",
					new HttpAsyncTask.HttpAsyncTaskCallback() {

						@Override
						public void onStart(String taskInfo) {
						}

						@Override
						public void onHttpCallback(int httpStatusCode,
								String content) {
							if (httpStatusCode == HttpURLConnection.HTTP_OK) {
								callbackContext.success(content);
							} else {
								callbackContext.error(content);
							}
						}

						@Override
						public void onEnd(String taskInfo) {
						}
					});

			// 驱动执行
			httpAsyncTask.execute();
		}
		return true;
	}

	/**
	 * Type 0 shows a dialog with an OK button, 1 shows a long toast, and other types do nothing;
	 * every caller here passes 0.
	 */
	private void showMes(String mes, int type) {

		switch (type) {

		case 0:
			new AlertDialog.Builder(m_cordova.getActivity())
					.setTitle("提示")
					.setMessage(mes)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		case 1:
			Toast.makeText(m_cordova.getActivity(), mes, Toast.LENGTH_LONG)
					.show();
			break;

		default:
			break;
		}
	}

	/**
	 * A null location is ignored and leaves the flags set. Otherwise it answers each pending flag,
	 * clears it and stops the client.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				String locationAddrStr = null;
				// The full reply requires an address string; without one, errorCallback answers
				// instead.
				if (location.hasAddr()) {
					locationAddrStr = location.getAddrStr();
				}

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				if (isGetLoactionInfo) {
					if (locationAddrStr != null) {

						L.e("success==locationAddrStr=");
						try {
							JSONObject jb = new JSONObject();
							jb.put("province", location.getProvince());
							jb.put("city", location.getCity());
							jb.put("cityCode", location.getCityCode());
							jb.put("district", location.getDistrict());
							jb.put("street", location.getStreet());
							jb.put("streetNumber", location.getStreetNumber());
							jb.put("result", locationAddrStr);
							jb.put("type", 1);
							JSONObject jb2 = new JSONObject();
							// Coordinates are sent as strings, e.g. 31.23 becomes "31.23".
							jb2.put("latitude", "" + latitude);
							jb2.put("longitude", "" + longitude);
							jb.put("point", jb2);
							mCallbackContext.success(jb);
							L.e("success==" + jb.toString());
						} catch (JSONException json) {
							L.e(json.getMessage());
						}
					} else {
						errorCallback();
					}
					isGetLoactionInfo = false;
					// Stopping after the reply means the next startLocation must call start again,
					// which it does.
					mLocationClient.stop();
				}

				// The simple reply has an empty result, type 1 and the point only. If JSON
				// building fails, it sends type 0 with the exception message as a string.
				if (isGetSimpleLoactionInfo) {

					try {
						JSONObject jb = new JSONObject();
						jb.put("result", "");
						jb.put("type", 1);
						JSONObject jb2 = new JSONObject();
						jb2.put("latitude", "" + latitude);
						jb2.put("longitude", "" + longitude);
						jb.put("point", jb2);
						mCallbackContext.success(jb);

						L.e("success==" + jb.toString());

					} catch (JSONException json) {
						L.e(json.getMessage());
						try {
							JSONObject jb = new JSONObject();
							jb.put("type", 0);
							jb.put("result", json.getMessage());
							mCallbackContext.success(jb.toString());
						} catch (Exception e) {
						}

					}

					isGetSimpleLoactionInfo = false;
					mLocationClient.stop();
				}

				if (location.getLocType() != BDLocation.TypeGpsLocation) {
					location.getLocType();
				}
			}

		}
	}

	/**
	 * Gives the same "false" reply as the offline branch, plus an explanatory dialog.
	 */
	private void errorCallback() {
		mCallbackContext.success("false");
		showMes("无法获取定位信息", 0);
	}
}
