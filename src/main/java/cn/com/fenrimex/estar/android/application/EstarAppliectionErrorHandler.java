/*
 * Process-wide crash logger, installed as the default uncaught exception handler, that remembers
 * whichever handler was the default before it.
 */
package cn.com.fenrimex.estar.android.application;

import android.content.Context;

import cn.com.fenrimex.estar.utils.LogUtil;

/**
 * 全局未捕获异常处理：记下崩溃信息，再交给系统原来的处理器。
 * init 在每个页面创建时都会调用，所以只在第一次记下原来的处理器，之后的调用只更新 context，
 * 不会把自己当作原来的处理器串起来。
 */
public class EstarAppliectionErrorHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "EstarCrash";

	private static EstarAppliectionErrorHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private boolean installed = false;

	private EstarAppliectionErrorHandler() {
	}

	public static synchronized EstarAppliectionErrorHandler getInstance() {
		if (instance == null) {
			instance = new EstarAppliectionErrorHandler();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		// context is refreshed on every call, even after the handler is installed.
		this.context = context;
		if (installed) {
			return;
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If this handler is already the default, it is not kept as the previous one, since that
		// would make it call itself.
		defaultHandler = current == this ? null : current;
		Thread.setDefaultUncaughtExceptionHandler(this);
		installed = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(TAG, "线程 " + thread.getName() + " 崩溃: " + android.util.Log.getStackTraceString(ex));
		// With no previous handler the crash is only logged.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
