/*
 * Base screen that sets up window style, device parameters and a UI helper, and routes refresh
 * requests to subclasses. onCreate records the class name as tag and creates the helper, which
 * onDestroy releases. Each onResume runs doRefresh with the action that IsRefreshManager returns
 * for this class, and refresh reruns it on the UI thread.
 */
package belletec.frame.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import belletec.frame.helper.MobileParams;
import belletec.frame.manager.IsRefreshManager;

public abstract class BaseUIActivity extends Activity implements UIInterface {
	protected String TAG = "belletec";
	protected UIHelper helper = null;
	/**
	 * Last type passed to setWindowFeature; it stays 0 if that method is never called.
	 */
	protected int windowType = 0;

	public BaseUIActivity getThis() {
		return this;
	}

	/**
	 * Types 0 and 2 only remove the title, 1 also sets full screen, and other values only record
	 * the type. As with any requestWindowFeature call, this must come before content is set.
	 */
	protected void setWindowFeature(int type) {
		windowType = type;
		switch (type) {
		case 0: // 默认窗口类型
		case 2:
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			break;
		}
		case 1: // 设置成全屏
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得当前活动activity的简单名
		TAG = this.getClass().getSimpleName();
		// 请求手机基本参数
		MobileParams.newInstance(this);
		helper = new UIHelper(this, this);
		helper.create();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action comes from IsRefreshManager keyed by this class, so every resume gives the
		// subclass a chance to reload.
		doRefresh(IsRefreshManager.instance().get(getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.destroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 请求手机基本参数
		MobileParams.newInstance(this);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
		} else {
		}
	}

	@Override
	public void refresh(final String action, final Object... params) {
		// A null action is dropped; otherwise doRefresh runs on the UI thread, so callers on any
		// thread may use this.
		if (action != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doRefresh(action, params);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected abstract void doRefresh(String action, Object... params);

}
