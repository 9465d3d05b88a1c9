/*
 * Application object that sets up app-wide services at startup and holds state that other screens
 * read. onCreate installs the crash handler, creates the location client with its listener, and
 * initializes the ImageLoader singleton that the pager adapters rely on. Location updates begin
 * only after initLocal configures the client and starts it; the listener then writes the static
 * longitude and latitude, the location type and the stored address. It also keeps a list of
 * registered activities so that goMainActivity can finish all but the first.
 */
package cn.com.fenrimex.estar.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Vibrator;
import android.view.WindowManager;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class EstarApplication extends Application {

	public static String TAG = "LocTestDemo";
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	public Vibrator mVibrator01;

	/**
	 * Static so any class can read the last fix without a reference to the application; empty
	 * until the first non-zero reading arrives.
	 */
	public static String longitude = "";
	public static String latitude = "";

	public String address = "";

	public String locType = "";

	static EstarApplication mDemoApp;
	public int width = 640;

	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	private List<Activity> allActivity = new ArrayList<Activity>();

	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();

		EstarAppliectionErrorHandler crashHandler = EstarAppliectionErrorHandler
				.getInstance();
		crashHandler.init(this.getApplicationContext());

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);

		mDemoApp = this;
		// 获取到缓存的目录地址
		StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");

		// ImageLoader must be initialized here, before any adapter calls
		// getInstance().displayImage; loading threads run two steps below normal priority, and
		// LIFO order serves the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// 在DisplayImageOptions
		// 进行各种配置，如默认的图片，是否使用内存缓存等，大部分和ImageLoaderConfiguration有些相似
		new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}

	/**
	 * 初始化
	 */
	public void initLocal() {
		// The vibrator must be fetched before any NotifyLister callback, because onNotify uses it
		// directly.
		mVibrator01 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		setLocationOption(3);
		mLocationClient.start();
	}

	/**
	 * 配置
	 * 
	 * @param time
	 */
	private void setLocationOption(int time) {
		// Builds options for GPS-enabled, high-accuracy fixes in bd09ll coordinates with address
		// lookup; the scan span is given in seconds, so the 3 passed by initLocal gives 3000 ms
		// between fixes.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		/**
		 * 扫描间隔 单位毫秒
		 */
		option.setScanSpan(time * 1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public void stopLocal() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// A coordinate of exactly zero is treated as no reading, so the previous value is
				// kept; the location type is updated on every callback.
				if (location.getLongitude() != 0) {
					longitude = location.getLongitude() + "";
				}
				if (location.getLatitude() != 0) {
					latitude = location.getLatitude() + "";
				}
				locType = location.getLocType() + "";
				try {
					LogUtil.i(
							"loc",
							"---" + location.getAddrStr()
									+ location.getCityCode() + "==="
									+ location.getProvince());
					String address = location.getAddrStr();
					// The address is saved to shared preferences under "address"; any exception
					// from logging or saving is caught and printed so it does not escape the
					// callback.
					SharedPreferencesUtil mShared = new SharedPreferencesUtil(
							getApplicationContext());
					mShared.addAttribute("address",
							location.getAddrStr());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				// Same coordinate and type update as onReceiveLocation, without the address lookup
				// or saving.
				if (poiLocation.getLongitude() != 0) {
					longitude = poiLocation.getLongitude() + "";
				}
				if (poiLocation.getLatitude() != 0) {
					latitude = poiLocation.getLatitude() + "";
				}
				locType = poiLocation.getLocType() + "";
			}
		}
	}

	/**
	 * Vibrates for one second when the location SDK reports a notify event; this relies on
	 * mVibrator01 having been set by initLocal.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(1000);// 震动单位毫秒 当调用了startNotify以后，SDK就会变成设置的值区调用你的
										// 再回调
		}
	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	public void addActivity(final BaseActivity actvity) {
		// Duplicates are ignored, so registering the same activity twice keeps a single entry.
		if (!allActivity.contains(actvity)) {
			allActivity.add(actvity);
		}
	}

	public void goMainActivity() {
		// Starts at index 1, so the first registered activity stays open while later ones are
		// finished; the list itself is not changed.
		for (int i = 1; i < allActivity.size(); i++) {
			allActivity.get(i).finish();
		}
	}

}
