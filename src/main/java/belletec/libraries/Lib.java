package belletec.libraries;

import android.app.Application;

import belletec.frame.init.C;

/**
 * Library set-up, called once from Application.onCreate.
 */
public class Lib {
	/** Class name of the app's launcher activity, the one to start the app again from. */
	public static String firstActivityClassName;

	public static void initApplication(Application application, String firstActivity) {
		C.context = application.getApplicationContext();
		firstActivityClassName = firstActivity;
	}
}
