/*
 * Base class for the app's screens. onCreate hides the title bar, applies a light theme, resets
 * the shared picture flag, creates the preferences helper and installs the crash handler, so
 * subclasses should call super.onCreate before setContentView. Each sendData variant logs the
 * request and starts an AscyTaskUtils task, passing this activity, which implements
 * HttpResultCallBack; subclasses override onSuccess, onResultStr or onPicResult to handle results,
 * while onFailure shows a message dialog by default. registerReceiver and unRetisterReceiver are
 * meant to be called as a pair, and while the receiver is registered a matching broadcast calls
 * the noUpLoadPic hook.
 */
package cn.com.fenrimex.estar.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.com.fenrimex.estar.android.application.EstarAppliectionErrorHandler;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.utils.AscyTaskUtils;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.utils.callback.HttpResultCallBack;
import cn.com.fenrimex.estar.view.GlobalProgressDialog;
import cn.com.fenrimex.estar.view.MessageDialog;

import com.fenrimex.cmp.R;
import com.google.gson.Gson;

/**
 *Activity的基类
 *
 */
public class BaseActivity extends Activity implements HttpResultCallBack,PicUPLoadCallBack{

	private String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Action string the inner receiver filters on, so a sender must broadcast this exact value to
	 * reach it.
	 */
	public static final String receiverAction = "cn.com.fenrimex.estar.android.picchange";

	/**
	 * Created lazily by the first startProgressDialog call and reused afterwards, so its message
	 * is only set once.
	 */
	private GlobalProgressDialog progressDialog;
	/**
	 * Set by each registerReceiver call; unRetisterReceiver skips unregistering while it is still
	 * null.
	 */
	private BaseActivity.PicChangeRecever receiver;
	
	
	private PicUPLoadCallBack picUpload;
	
	/**
	 * Static, so the value is shared by every instance and each onCreate resets it to false for
	 * all of them; while it is false, a received broadcast calls noUpLoadPic.
	 */
	public static boolean isRecever=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is set before subclasses inflate their layouts after super.onCreate, so those
		// views pick it up.
		setTheme(android.R.style.Theme_Light);
		isRecever=false; 	
		sharedUtile=new SharedPreferencesUtil(this);
		/**
		 * 捕捉crash错误
		 */
		EstarAppliectionErrorHandler crashHandler = EstarAppliectionErrorHandler.getInstance();
		// The crash handler is given the application context, which outlives this activity.
		crashHandler.init(getApplicationContext());

	}



	@Override
	protected void onResume() {
		super.onResume();
		// Created in onCreate and anew on each resume, so addSharedStr and getSharedStr work from
		// onCreate on.
		sharedUtile=new SharedPreferencesUtil(this);
	}
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Writes a memory snapshot to the log each time the system reports low memory.
		displayBriefMemory();
	}
	/**
	 * 获取内存使用情况
	 */
	public static void displayBriefMemory() {
		// Integer division truncates to whole megabytes, e.g. 268435456 bytes / 1024 / 1024 = 256
		// MB; used memory is total minus free, so total 64 and free 10 gives 54 MB.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		long freeMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;

		// Requests a collection and then reads free memory again, but the after-GC figure still
		// subtracts from the total read before the collection.
		Runtime.getRuntime().gc();
		int freeMemoryAfterGc = (int) (Runtime.getRuntime().freeMemory() / 1024 / 1024);

		StringBuffer sb = new StringBuffer();
		sb.append("\n手机型号=" + android.os.Build.MODEL);
		sb.append("\n分配最大内存=" + maxMemory + "MB");
		sb.append("\n当前占用内存(未GC前)=" + (totalMemory - freeMemory) + "MB");
		sb.append("\n当前占用内存(GC后)=" + (totalMemory - freeMemoryAfterGc) + "MB");
		LogUtil.w("memory", sb.toString());
	}
	
	/**
	 * Same snapshot as above, with the caller's text placed first so the log line shows where it
	 * came from.
	 */
	public static void displayBriefMemory(String msg) {
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		long freeMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;

		Runtime.getRuntime().gc();
		int freeMemoryAfterGc = (int) (Runtime.getRuntime().freeMemory() / 1024 / 1024);

		StringBuffer sb = new StringBuffer();
		sb.append(msg);
		sb.append("\n手机型号=" + android.os.Build.MODEL);
		sb.append("\n分配最大内存=" + maxMemory + "MB");
		sb.append("\n当前占用内存(未GC前)=" + (totalMemory - freeMemory) + "MB");
		sb.append("\n当前占用内存(GC后)=" + (totalMemory - freeMemoryAfterGc) + "MB");
		LogUtil.w("memory", sb.toString());
	}

	/**
	 * Any exception from addAttribute is printed and swallowed, so the caller is not told when a
	 * value failed to save.
	 */
	public void addSharedStr(String attributeName, String attributeValue) {
		try {
			sharedUtile.addAttribute(attributeName, attributeValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SharedPreferencesUtil sharedUtile;
	/**
	 * Unlike addSharedStr, this has no catch, so any exception from getAttribute reaches the
	 * caller.
	 */
	public String getSharedStr(String attributeName) {
		return sharedUtile.getAttribute(attributeName);
	}

	/**
	 * 网络请求失败
	 * 
	 * @param requestCode
	 */
	@Override
	public void onFailure(int requestCode, String resultStr) {

		// The server's resultStr is used as the dialog body, and the confirm callback is empty.
		new MessageDialog(this, R.style.dialog, new MessageDialog.SubmitOnClick(){
			@Override
			public void onSubmitOnClick() {
			}
		},
		 "温馨提示", resultStr,
				"确定", "取消", 0).show();

	}

	/**
	 * 成功请求数据后调用
	 * 
	 * @param requestCode
	 *            请求code码
	 * @param data
	 *            返回的数据
	 */
	@Override
	public void onSuccess(int requestCode, DataVO data) {
			
	}
	/**
	 * Empty default; subclasses override it to receive the raw result string for a request code.
	 */
	public void onResultStr(int reqestCode, String resultStr){
			
	}
	public void onPicResult(int reqestCode, String resultStr,SavePicVO savePic){
			
	}
	/**
	 * 获取后台数据
	 * 
	 * @param requestVO
	 *            请求参数
	 * @param requestCode
	 *            请求code
	 * @param clazz
	 *            返回数据转化的类型
	 */
	public void sendData(RequestVO requestVO,String title,int requestCode, Class<?> clazz){
		// The progress text is always the fixed query message, and the title argument is not
		// passed on.
		new AscyTaskUtils(this, requestVO, "正在查询数据，请稍候...", requestCode,clazz).execute();
	}	
	/**
	 * 案件提交
	 * @param requestVO
	 * @param title
	 * @param requestCode
	 * @param clazz
	 */
	public void sendData_sumbitCase(RequestVO requestVO,String title,int requestCode, Class<?> clazz){
		// Logs the request as JSON under tag "111" before the task starts, and uses the caller's
		// title as the progress text.
		LogUtil.i("111",new Gson().toJson(requestVO));
		new AscyTaskUtils(this, requestVO, title, requestCode,clazz).execute();
	}
	
	/**
	 * 获取后台数据 可以隐藏dialog
	 * 
	 * @param requestVO
	 *            请求参数
	 * @param requestCode
	 *            请求code
	 * @param clazz
	 *            返回数据转化的类型
	 * @param isShowDialog
	 *            是否弹出框框
	 */
	public void sendData(RequestVO requestVO,String title,int requestCode, Class<?> clazz,boolean isShowDialog){
		LogUtil.i("111",new Gson().toJson(requestVO));
		// isShowDialog is passed through, so the caller decides whether a progress dialog appears.
		new AscyTaskUtils(this, requestVO, "正在查询数据，请稍候...", requestCode,clazz,isShowDialog).execute();
	}
	/**
	 * 判断案件提交状态
	 * @param requestVO
	 * @param title
	 * @param requestCode
	 * @param clazz
	 * @param isShowDialog
	 */
	public void sendData_casestatus(RequestVO requestVO,String title,int requestCode, Class<?> clazz,boolean isShowDialog){
		LogUtil.i("111",new Gson().toJson(requestVO));
		new AscyTaskUtils(this, requestVO, title, requestCode,clazz,isShowDialog).execute();
	}
	
	/**
	 * 获取请求数据
	 * 
	 * @param requestVO
	 *            请求的内容
	 * @param title
	 *            请求码为10000或10001时使用的提示信息
	 * @param requestCode
	 *            请求code
	 */
	public void sendData(RequestVO requestVO,String title, int requestCode) {
		LogUtil.i("111",new Gson().toJson(requestVO));
		// Only request codes 10000 and 10001 show the caller's title. For example, code 10000 with
		// "提交中" shows "提交中", while code 2000 shows the fixed query text.
		if (requestCode!= 10000 && requestCode!=10001 ) {
			new AscyTaskUtils(this, requestVO, "正在查询数据，请稍候...", requestCode)
					.execute();
		}else{
			new AscyTaskUtils(this, requestVO, title, requestCode)
					.execute();
		}
	}
	
	

	/**
	 * 获取后台数据 可以选择dialog是否能取消
	 * 
	 * @param requestVO
	 *            请求参数
	 * @param isCancle
	 *            dialog是否能取消
	 * @param requestCode
	 *            请求code
	 * @param clazz
	 *            返回对象对应的类Class
	 */
	public void sendData(RequestVO requestVO, boolean isCancle,
			int requestCode, Class<?> clazz) {
		LogUtil.i("111",new Gson().toJson(requestVO));
		// isCancle is passed to the task to decide whether the user can cancel its dialog.
		new AscyTaskUtils(this, requestVO, "正在查询数据，请稍候...", requestCode,
				isCancle, clazz).execute();
	}

	/**
	 * 请求后台
	 * 
	 * @param requestStr 请求的参数
	 * @param requestCode 请求code
	 */
	public void sendData(String requestStr, String title, int requestCode) {

		LogUtil.i("111",requestStr);
		// Sends an already built request string, so no Gson serialisation happens here.
		new AscyTaskUtils(this, requestStr, "正在查询数据，请稍候...",
				requestCode).execute();
	}

	/**
	 * 开始上传图片
	 * 
	 * @param savePic
	 * @param title
	 */
	public void sendPicData(SavePicVO savePic, String title) {
		// The JSON is built only for the log; the SavePicVO object itself is passed to the task,
		// tagged with MEDIA_REQUESTCODE.
		String requestStr = new Gson().toJson(savePic);
		LogUtil.i(TAG, "图片上传信息=" + requestStr);
		new AscyTaskUtils(this, savePic, title,
				AscyTaskUtils.MEDIA_REQUESTCODE).execute();
	}

	/**
	 * 开始activity
	 * 
	 * @param bundle
	 * @param clazz
	 */
	public void mStartActivity(Bundle bundle, Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		// A null bundle is allowed and simply starts the target with no extras.
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	/**
	 * 开始activity
	 * 
	 * @param bundle
	 * @param clazz
	 * @param requestCode
	 */
	public void mStartActivity(Bundle bundle, Class<?> clazz, int requestCode) {
		Intent intent = new Intent(this, clazz);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		// The result comes back to this activity's onActivityResult under the given requestCode.
		startActivityForResult(intent,requestCode);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backClick(View v) {
		// Its public (View) signature fits a layout's android:onClick attribute.
		BaseActivity.this.finish();
	}

	/**
	 * 从文件中选取图片
	 * 
	 * @param activity
	 *            回调的页面
	 * @param type
	 *            回调的type
	 */
	public void showPictures(Activity activity, int type) {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED);
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		// The chosen image is delivered to the given activity's onActivityResult with type as the
		// request code.
		activity.startActivityForResult(wrapperIntent, type);
	}

	public void startProgressDialog(String message) {
		// The message is applied only when the dialog is first created, so
		// startProgressDialog("A") followed by startProgressDialog("B") still shows "A".
		if (progressDialog == null) {
			progressDialog = GlobalProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			// Only dismisses the dialog and keeps the instance, so the next startProgressDialog
			// reuses it.
			progressDialog.dismiss();
		}
	}
	
	public void registerReceiver(){
		// Each call creates a new receiver and replaces the field, so only the latest one can be
		// unregistered.
		receiver=new PicChangeRecever();
		IntentFilter filter =new IntentFilter();
		filter.addAction(receiverAction);
		// Priority 500 sets where this receiver is placed among the receivers of an ordered
		// broadcast for the same action.
		filter.setPriority(500);
		registerReceiver(receiver, filter);
	}
	
	public void unRetisterReceiver(){
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		
	}
	
	/**
	 * Empty hook that subclasses override to react when a picture broadcast arrives while the flag
	 * is false.
	 */
	public void noUpLoadPic(){
		
	}
	
	/**
	 * An inner, non-static class, so it can call the enclosing activity's noUpLoadPic and read the
	 * static flag.
	 */
	class PicChangeRecever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("111", "baseActivity---广播接受者");
			if(!isRecever){
				noUpLoadPic();
			}
			
		}
		
	}
	
	
}
