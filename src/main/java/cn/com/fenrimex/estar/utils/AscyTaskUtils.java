/*
 * Runs one request per task. onPreExecute may show a progress dialog, and doInBackground sends a
 * photo, a request object or a raw string through AndroidHttpServer. onPostExecute closes the
 * dialog and routes the reply to exactly one BaseActivity callback. The constructor's fields
 * choose the path: savePic is checked first, then requestVO, then requestStr, and clazz selects
 * typed parsing. errorMsg is set in doInBackground on failure and read in onPostExecute.
 */
package cn.com.fenrimex.estar.utils;

import android.os.AsyncTask;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.view.GlobalProgressDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 后台请求：在后台线程把请求发给理赔服务（AndroidHttpServer），回到主线程后按结果调用页面的回调。
 * <p>
 * 服务器回答 {"code":"1","message":...,"data":{...}}：code 为 "1" 且给了结果类时调 onSuccess（data
 * 按结果类解析），没给结果类时调 onResultStr（回答原文）；code 不为 "1" 时调 onFailure（message）。
 * 网络或解析失败时，有结果类的请求调 onResultStr，没有结果类的请求调 onFailure。
 * 图片上传的回答原样交给 onPicResult（失败时为 null）。
 */
@SuppressWarnings("rawtypes")
public class AscyTaskUtils extends AsyncTask {

	/** 图片上传使用的请求码 */
	public static final int MEDIA_REQUESTCODE = 2001;

	/** 请求超时（秒） */
	private static final int TIME_OUT = 60;

	/**
	 * Only this exact string counts as success. Any other code, such as "0", goes to onFailure
	 * with the server's message.
	 */
	private static final String SUCCESS = "1";

	private BaseActivity activity;
	private RequestVO requestVO;
	private String requestStr;
	private SavePicVO savePic;
	private String title;
	private int requestCode;
	private Class<?> clazz;
	/**
	 * By default a dialog is shown and the user cannot cancel it; two of the constructors change
	 * these flags.
	 */
	private boolean isShowDialog = true;
	private boolean isCancle = false;
	private GlobalProgressDialog dialog;
	/**
	 * Set when the request throws or the reply cannot be parsed, and passed to the callback in
	 * place of a reply.
	 */
	private String errorMsg;

	public AscyTaskUtils(BaseActivity activity, RequestVO requestVO, String title, int requestCode) {
		this.activity = activity;
		this.requestVO = requestVO;
		this.title = title;
		this.requestCode = requestCode;
	}

	public AscyTaskUtils(BaseActivity activity, RequestVO requestVO, String title,
			int requestCode, Class<?> clazz) {
		this(activity, requestVO, title, requestCode);
		this.clazz = clazz;
	}

	public AscyTaskUtils(BaseActivity activity, RequestVO requestVO, String title,
			int requestCode, Class<?> clazz, boolean isShowDialog) {
		this(activity, requestVO, title, requestCode, clazz);
		this.isShowDialog = isShowDialog;
	}

	/**
	 * Like the clazz constructor, but isCancle lets the user dismiss the dialog. The boolean comes
	 * before clazz, which keeps this overload distinct from the isShowDialog one.
	 */
	public AscyTaskUtils(BaseActivity activity, RequestVO requestVO, String title,
			int requestCode, boolean isCancle, Class<?> clazz) {
		this(activity, requestVO, title, requestCode, clazz);
		this.isCancle = isCancle;
	}

	public AscyTaskUtils(BaseActivity activity, String requestStr, String title, int requestCode) {
		this.activity = activity;
		this.requestStr = requestStr;
		this.title = title;
		this.requestCode = requestCode;
	}

	public AscyTaskUtils(BaseActivity activity, SavePicVO savePic, String title, int requestCode) {
		this.activity = activity;
		this.savePic = savePic;
		this.title = title;
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is created for an activity that is finishing, which is why the dismiss step
		// first checks dialog for null.
		if (isShowDialog && !activity.isFinishing()) {
			dialog = GlobalProgressDialog.createDialog(activity);
			dialog.setMessage(title);
			dialog.setCancelable(isCancle);
			dialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		AndroidHttpServer server = new AndroidHttpServer(activity);
		try {
			// Exactly one source is sent, tested in this order. A task built only with requestStr
			// sends that string.
			if (savePic != null) {
				return server.upLoadPic(savePic);
			}
			if (requestVO != null) {
				return server.sendData(requestVO, TIME_OUT);
			}
			return server.sendData(requestStr, TIME_OUT);
		} catch (Exception e) {
			LogUtil.e("AscyTaskUtils", "请求失败 code=" + requestCode + " " + e);
			errorMsg = "网络连接失败，请稍后重试";
			// A null result makes onPostExecute fall back on errorMsg; for an upload, onPicResult
			// receives null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		String resultStr = (String) result;
		LogUtil.i("AscyTaskUtils", "code=" + requestCode + " result=" + resultStr);
		if (savePic != null) {
			activity.onPicResult(requestCode, resultStr, savePic);
			return;
		}
		String code = null;
		String message = null;
		JsonElement data = null;
		if (resultStr != null) {
			try {
				JsonObject obj = JsonParser.parseString(resultStr).getAsJsonObject();
				// A missing or JSON-null code leaves code null, and that case is handled like a
				// network failure. For example, {"message":"x"} reaches the failure branch with
				// the parse-error text, not "x".
				code = obj.has("code") && !obj.get("code").isJsonNull() ? obj.get("code").getAsString() : null;
				message = obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : null;
				data = obj.get("data");
				if (code == null) {
					errorMsg = "服务器返回数据有误";
				}
			} catch (Exception e) {
				errorMsg = "服务器返回数据有误";
			}
		}
		if (code == null) {
			// 网络或解析失败
			if (clazz != null) {
				activity.onResultStr(requestCode, errorMsg);
			} else {
				activity.onFailure(requestCode, errorMsg);
			}
			return;
		}
		if (!SUCCESS.equals(code)) {
			activity.onFailure(requestCode, message);
			return;
		}
		if (clazz == null) {
			activity.onResultStr(requestCode, resultStr);
			return;
		}
		DataVO vo;
		try {
			// A missing or null data is parsed as {}, so onSuccess still gets an object whose
			// fields are unset. Data that does not fit clazz, or a clazz that is not a DataVO,
			// ends in the catch.
			vo = (DataVO) new Gson().fromJson(
					data == null || data.isJsonNull() ? new JsonObject() : data, clazz);
		} catch (Exception e) {
			activity.onResultStr(requestCode, "服务器返回数据有误");
			return;
		}
		activity.onSuccess(requestCode, vo);
	}
}
