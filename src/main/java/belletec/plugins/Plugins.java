package belletec.plugins;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * What the Cordova plugins share: the application, its preferences and their folders. initPath
 * creates the cache folder (camera output) and the image folder (the root of saved pictures).
 */
public class Plugins {
	private static Application application;
	private static SharedPreferences sharedPreferences;
	private static String cachePath;
	private static String imagePath;

	public static void initApplication(Application app) {
		application = app;
	}

	public static void initSharedPreferences(SharedPreferences preferences) {
		sharedPreferences = preferences;
	}

	/** Creates the folders in the app's external storage, or in its internal storage when there is none. */
	public static void initPath(Context context) {
		File cache = context.getExternalCacheDir();
		File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		cachePath = folder(cache != null ? cache : context.getCacheDir());
		imagePath = folder(pictures != null ? pictures : new File(context.getFilesDir(), "images"));
	}

	private static String folder(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The cache folder, ending with a separator. */
	public static String getCachePath() {
		return cachePath;
	}

	/** The image folder, ending with a separator. */
	public static String getImagePath() {
		return imagePath;
	}
}
