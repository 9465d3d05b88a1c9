/*
 * Bridges JavaScript actions from the Cordova web view to native Android work: sharing, launching
 * screens, storing on/off flags, a per-login news cache kept through SqlieUtil, cookie text files
 * and remote account transactions. execute dispatches on the action name. Most branches reply at
 * once and return true. The account branches set transCode and fill request, then fall through to
 * a thread-pool task that calls CnCpicHttp and wraps its reply with makeResultForOptions. The
 * picture branch replies later, when onActivityResult delivers its result through
 * mCallbackContext.
 */
package com.fenrimex.cpichealth.cordova.plugin.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import belletec.libraries.sharesdk.LibShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.fenrimex.cpichealth.entity.PushSysInfo;
import com.fenrimex.cpichealth.file.PostInfoToFile;
import com.fenrimex.cpichealth.http.CnCpicHttp;
import com.fenrimex.cpichealth.ui.DispalyPicActivity;
import com.fenrimex.cpichealth.util.Coatans;
import com.fenrimex.cpichealth.util.L;
import com.fenrimex.cpichealth.util.NetWorkUtil;
import com.fenrimex.cpichealth.util.SPUtils;
import com.fenrimex.cpichealth.util.SqlieUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPICUser extends CordovaPlugin {
	private CordovaInterface m_cordova;
	/**
	 * Set by getCookies to the last value read from a cookie file; being public and static, it
	 * outlives this plugin instance.
	 */
	public static String cookie;
	/**
	 * Replaced by a fresh object at the start of each execute call, so no fields carry over from
	 * one call to the next.
	 */
	private JSONObject request;
	private String transCode;
	/**
	 * Holds the callback of the most recent execute call; onActivityResult replies through it, so
	 * a newer call made before the picture screen returns takes over that reply.
	 */
	private CallbackContext mCallbackContext;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Kept for launching activities and reading the Activity as context; some branches use the
		// inherited cordova field instead, which refers to the same interface.
		this.m_cordova = cordova;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// 初始化变量
		request = new JSONObject();
		mCallbackContext = callbackContext;
		// Matches the action name exactly and case-sensitively; a name that matches no branch
		// returns false so Cordova can report the action as unknown.
		if (action.equals("shareTOWeiXinFriend")) // 微信分享朋友
		{
			return true;
		} else if (action.equals("shareTOWeiXinFriendCircle")) {
			// Shares with a fixed title and fixed body text; only the picture, text and header
			// come from args 0 to 2.
			L.e("CPICUser", "======shareTOWeiXinFriendCircle========");
			final String pictureUrl = args.getString(0);
			final String text = args.getString(1);
			final String bodyTitle = args.getString(2);
			LibShareSDK.showOnekeyShare(cordova.getActivity(), pictureUrl,
					text, "中国太保", bodyTitle, "太平洋保险，在你身边");
			return true;
		} else if (action.equals("shareTOgift")) {
			// Unlike the branch above, this takes a share URL from args[3] and passes the gift
			// drawable as the icon.
			L.e("CPICUser", "======shareTOgift========");
			final String pictureUrl = args.getString(0);
			final String text = args.getString(1);
			final String bodyTitle = args.getString(2);
			final String shareUrl = args.getString(3);
			//加载弹框
			LibShareSDK.showOnekeyShare(cordova.getActivity(), pictureUrl,
					text, "中国太保", bodyTitle, shareUrl, com.fenrimex.cpicjkglapp.R.drawable.gift);
			return true;
		} else if (action.equals("goToEstar")) {
			String mobile = args.getString(0);
			L.d("CPICUser", "======goToEstar===mobile=====" + mobile);
			Intent intent = new Intent();
			// Builds an explicit intent from a class name string, so the target must exist in the
			// app's manifest or startActivity throws.
			intent.setClassName(m_cordova.getActivity(),
					"cn.com.fenrimex.estar.android.activity.CpicClaimActivity");
			intent.putExtra("mobile", mobile);
			m_cordova.getActivity().startActivity(intent);
			return true;
		} else if (action.equals("dispalyPic")) { // 显示、旋转图片，结果由onActivityResult回复
			Intent intent = new Intent(m_cordova.getActivity(), DispalyPicActivity.class);
			intent.putExtra("appid", args.getString(0));
			intent.putExtra("mBussinessCode", args.getString(1));
			intent.putExtra("filename", args.getString(2));
			// Request code 0 registers this plugin for the result, which arrives in
			// onActivityResult rather than as a reply here.
			m_cordova.startActivityForResult(this, intent, 0);
			return true;
		} else if (action.equals("sNoticeEnable")) {
			String sNoticeEnable = args.getString(0);
			// An empty argument reads the stored flag, default true, and replies "true" or
			// "false"; "true" or "false" store the flag with no reply; any other value does
			// nothing.
			if (sNoticeEnable.equals("")) {
				boolean SPUtils_sNoticeEnable = (Boolean) SPUtils.get(
						m_cordova.getActivity(), "sNoticeEnable", true);
				L.e("zej", "======SPUtils_sNoticeEnable====" + SPUtils_sNoticeEnable);
				mCallbackContext.success(SPUtils_sNoticeEnable + "");
				
			}else if (sNoticeEnable.equals("true")) {
				SPUtils.put(m_cordova.getActivity(), "sNoticeEnable", true);
			} else if (sNoticeEnable.equals("false")) {
				SPUtils.put(m_cordova.getActivity(), "sNoticeEnable", false);
			}
			return true;
		} else if (action.equals("pushEnable")) {
			String pushEnable = args.getString(0);
			if (pushEnable.equals("")) {
				boolean SPUtils_pushEnable = (Boolean) SPUtils.get(
						m_cordova.getActivity(), "isGetPush", true);
				L.e("zej", "======SPUtils_pushEnable===="
						+ SPUtils_pushEnable);
				mCallbackContext.success(SPUtils_pushEnable + "");
			} else if (pushEnable.equals("true")) {
				// Without a network the stored flag is left alone and the reply is the opposite of
				// the requested value, so a page toggle reads back as unchanged.
				if(!NetWorkUtil.isNetworkConnected(m_cordova.getActivity())){
					mCallbackContext.success("false");
					Toast.makeText(m_cordova.getActivity(), "网络未连接，请在网络连通下在进行设置",
							1000).show();	
				} else {
					// With a network the flag is saved and push is started, but no reply is sent
					// for this case.
					SPUtils.put(m_cordova.getActivity(), "isGetPush", true);
					PushManager.startWork(m_cordova.getActivity()
							.getApplicationContext(), 0,
							Coatans.getBaiduApiKey());
				}
				
			} else if (pushEnable.equals("false")) {
				if(!NetWorkUtil.isNetworkConnected(m_cordova.getActivity())){
					mCallbackContext.success("true");
					Toast.makeText(m_cordova.getActivity(), "网络未连接，请在网络连通下在进行设置",
							1000).show();	
				} else {
					SPUtils.put(m_cordova.getActivity(), "isGetPush", false);
					PushManager.stopWork(m_cordova.getActivity()
							.getApplicationContext());
				}
			}
			return true;
		} else if (action.equals("login")) // 登陆
		{
			this.transCode = "T1002";
			// Each account branch maps positional args onto named request fields and picks a
			// transaction code; nothing is sent until the shared code after the branches.
			this.request.put("loginName", args.get(0) == null ? "" : args.get(0));
			this.request.put("loginPassword", args.get(1) == null ? ""
					: args.get(1));
		} else if (action.equals("register")) // 注册
		{
			this.transCode = "T1001";
			this.request.put("loginName", args.get(0) == null ? "" : args.get(0));
			this.request.put("uesrName", args.get(1) == null ? "" : args.get(1));
			this.request
					.put("idNumber", args.get(2) == null ? "" : args.get(2));
			this.request.put("loginPassword", args.get(3) == null ? ""
					: args.get(3));
			this.request
					.put("telphone", args.get(4) == null ? "" : args.get(4));
			this.request.put("email", args.get(5) == null ? "" : args.get(5));
		} else if (action.equals("resetPsd")) // 重置密码
		{
			this.transCode = "T1003";
			this.request.put("loginName", args.get(0) == null ? "" : args.get(0));
			this.request.put("phone", args.get(1) == null ? "" : args.get(1));
			this.request.put("loginPassword",
					args.get(2) == null ? "" : args.get(2));
		} else if (action.equals("getUserInfo")) // 获取登陆的用户信息
		{
			this.transCode = "T2001";
			this.request.put("appId", args.get(0) == null ? "" : args.get(0));
			this.request.put("appSecret",
					args.get(1) == null ? "" : args.get(1));
			this.request.put("accessToken",
					args.get(2) == null ? "" : args.get(2));
		} else if (action.equals("getIsLogin")) // 查看是否登陆
		{
			this.transCode = "T2002";
			this.request.put("appId", args.get(0) == null ? "" : args.get(0));
			this.request.put("appSecret",
					args.get(1) == null ? "" : args.get(1));
			this.request.put("accessToken",
					args.get(2) == null ? "" : args.get(2));
		} else if (action.equals("phoneIsEqual")) // 验证验证码
		{
			this.transCode = "T1005";
			this.request.put("phone", args.get(0) == null ? "" : args.get(0));
			this.request.put("captcha", args.get(1) == null ? "" : args.get(1));
		} else if (action.equals("getCaptcha")) // 获取验证码
		{
			this.transCode = "T1006";
			this.request
					.put("telphone", args.get(0) == null ? "" : args.get(0));
			this.request.put("smsType", args.get(1) == null ? "" : args.get(1));
		} else if (action.equals("queryNews")) // 查询
		{

			String longinName = args.getString(0);
			String newsInfo = args.getString(1);
			L.e("COME IN queryNews newsInfo===" + newsInfo + "，longinName==="
					+ longinName);
			// Gson needs the anonymous TypeToken subclass to keep the generic List<PushSysInfo>
			// type for fromJson.
			Type listType = new TypeToken<List<PushSysInfo>>() {
			}.getType();
			List<PushSysInfo> news_list = new Gson().fromJson(newsInfo, listType);

			SqlieUtil sqlieUtil = new SqlieUtil();
			// A "fail" status is treated as an empty store: the incoming items are inserted
			// exactly as sent.
			String status = sqlieUtil.openSqlite(m_cordova.getActivity(), longinName);
			L.e("suceess=======" + status);
			if (status.equals("fail")) {
				for (int i = 0; i < news_list.size(); i++) {
					L.e(news_list.get(i).toString());
					sqlieUtil.insertInfo(news_list.get(i),
							m_cordova.getActivity(), longinName);
				}
			} else {
				// Stored rows are read before deleteInfo runs so their read and delete states can
				// be copied onto the incoming items. For example, stored id 7 with isRead YES and
				// an incoming id 7 give an inserted row with isRead YES.
				JSONArray jsonselect = sqlieUtil.selectInfoAll(
						m_cordova.getActivity(), longinName);
				L.e("jsonselectdelete========" + jsonselect);
				sqlieUtil.deleteInfo(longinName, m_cordova.getActivity());
				for (int i = 0; i < news_list.size(); i++) {
					PushSysInfo news_js = news_list.get(i);
					// If the read returned null, incoming items are still inserted, but with the
					// states they were sent with.
					if (jsonselect != null) {
						for (int j = 0; j < jsonselect.length(); j++) {
							JSONObject news_db = (JSONObject) jsonselect.get(j);
							if (news_db.getString("id").equals(news_js.getId())) {
								news_js.setIsRead(news_db.getString("isRead"));
								news_js.setIsDelete(news_db
										.getString("isDelete"));
								news_list.set(i, news_js);
							}
						}
					} else {
						L.e("=============数据库查询出错");
					}
					sqlieUtil.insertInfo(news_js,
							m_cordova.getActivity(), longinName);
				}
			}
			// The reply lists the incoming items in their original order, each carrying any states
			// merged in above.
			JSONArray json_result = new JSONArray();
			for (PushSysInfo pushInfo : news_list) {
				json_result.put(pushInfo.getJsonObject());
			}

			mCallbackContext.success(json_result);
			return true;
		} else if (action.equals("deleteNews")) {
			String longinName = args.getString(0);
			String id = args.getString(1);
			SqlieUtil sqlieUtil = new SqlieUtil();
			String result;
			// Marks the row by id within this login's store; the reply is the string "true" or
			// "false", never an error callback.
			if (sqlieUtil.updateStateDelete(id, longinName, m_cordova.getActivity(),
					"YES")) {
				result = "true";
			} else {
				result = "false";
			}
			mCallbackContext.success(result);
			L.e("deleteNews");
			return true;
		}
		else if (action.equals("readNews")) {
			String longinName = args.getString(0);
			String id = args.getString(1);
			SqlieUtil sqlieUtil = new SqlieUtil();
			String result = "";
			// Same shape as deleteNews, but it sets the read state instead of the delete state.
			if (sqlieUtil.updateStateRead(id, longinName, m_cordova.getActivity(),
					"YES")) {
				result = "true";
			} else {
				result = "false";
			}
			mCallbackContext.success(result);
			L.e("readNews");
			return true;
		}
		else if (action.equals("unReadNews")){
			L.e("come in unReadNews");
			String longinName = args.getString(0);
			String unReadNewsInfo = args.getString(1);
			JSONObject jsIsNoYes = new JSONObject();
			// One object serves every YES reply; the NO reply is built separately at the end.
			jsIsNoYes.put("unReadNews", "YES");
			Type listType = new TypeToken<List<PushSysInfo>>() {
			}.getType();
			List<PushSysInfo> unReadNews_list = new Gson().fromJson(unReadNewsInfo, listType);

			SqlieUtil sqlieUtil = new SqlieUtil();
			String status = sqlieUtil.openSqlite(m_cordova.getActivity(), longinName);
			if (status.equals("fail")) {
				for (int i = 0; i < unReadNews_list.size(); i++) {
					L.e(unReadNews_list.get(i).toString());
					sqlieUtil.insertInfo(unReadNews_list.get(i),
							m_cordova.getActivity(), longinName);
				}
				L.e("没有表  回调yes");
				mCallbackContext.success(jsIsNoYes);
				return true;
			}  else {
				JSONArray unReadNews = sqlieUtil.selectInfoAll(m_cordova.getActivity(), longinName);
				L.e("----------------unReadNews_list=" + unReadNews_list.size() + "---and unReadNews = " + unReadNews);
				// The reply is YES when there is no table, when the stored rows are null or none,
				// when an incoming id matches a stored row with isDelete and isRead both NO, or when
				// some incoming id is not stored. Unlike queryNews, this branch does not rewrite
				// rows once the table exists.
				boolean haveNewInfo = false;
				// Example: stored rows for ids 1 and 2, both read, with incoming ids 1 and 3. Id 1
				// matches and breaks; id 3 reaches the last stored row without a match, so
				// haveNewInfo becomes true.
				for (int i = 0; i < unReadNews_list.size(); i++) {
					PushSysInfo unReadNews_js = unReadNews_list.get(i);
					if (unReadNews != null && unReadNews.length() > 0) {
						for (int j = 0; j < unReadNews.length(); j++) {
							JSONObject unReadNews_db = (JSONObject) unReadNews.get(j);
							if (unReadNews_db.getString("id").equals(unReadNews_js.getId())) {
								if (unReadNews_db.getString("isDelete").equals("NO")
										&& unReadNews_db.getString("isRead").equals("NO")) {
									L.e("----------------JSNEWS=" + unReadNews_js.toString());
									L.e("----------------unReadNews_db = " + unReadNews_db.toString());
									L.e("查出有未删未读的消息，回调yes");
									mCallbackContext.success(jsIsNoYes);
									return true;
								}
								break;
							} else {
								// Reached only on the last stored row with no id match so far,
								// which means the incoming id is not stored anywhere.
								if (j == unReadNews.length() - 1)
									haveNewInfo = true;
								continue;
							}
						}
					} else {
						L.e("查出数据库为空 回调yes");
						mCallbackContext.success(jsIsNoYes);
						return true;
					}
				}
				if (haveNewInfo) {
					L.e("查出有数据库中不存在的消息");
					mCallbackContext.success(jsIsNoYes);
					return true;
				}
				L.e("全部查完  没有发现未读消息  回调no");
				mCallbackContext.success(new JSONObject("{\"unReadNews\": \"NO\"}"));
				return true;
			}
		}else if (action.equals("saveCookies")) {
				String cookiekey = args.getString(0);
				String cookievalue = args.getString(1);
				
				try {
					// Rejects keys that contain a path separator, so files stay directly in the
					// location PostInfoToFile uses.
					if (!isPlainFileName(cookiekey + ".txt")) {
						callbackContext.error(0);
						return true;
					}
					// 保存文件到本地   
					PostInfoToFile util = new PostInfoToFile();
					util.post(m_cordova.getActivity(),
							cookiekey + ".txt", cookievalue);
					callbackContext.success();
				} catch (Exception e) {
					callbackContext.error(0);
				}
				return true;
		} else if (action.equals("getCookies")) {// 获取文件
				String cookiekey = args.getString(0);
				if (!isPlainFileName(cookiekey + ".txt")) {
					callbackContext.error(0);
					return true;
				}
				PostInfoToFile util = new PostInfoToFile();
				// The value read is kept in the static cookie field as well as sent as the reply.
				cookie = util.getFileValues(cookiekey + ".txt",
						m_cordova.getActivity());
				L.e(",cookiekey = " + cookiekey + ",cookie = "
						+ cookie);
				callbackContext.success(cookie);
				return true;
		} else if (action.equals("removeCookies")) {// 除去本地cookie 
				String cookiekey = args.getString(0);				
				try {
					if (!isPlainFileName(cookiekey + ".txt")) {
						callbackContext.error(0);
						return true;
					}
					PostInfoToFile util = new PostInfoToFile();
					// The reply is a success only when the delete reports true; a missing file or
					// any thrown exception replies with error code 0.
					boolean deleted = util.deletefile(cookiekey + ".txt",
							m_cordova.getActivity());
					if (deleted) {
						callbackContext.success();
					} else {
						callbackContext.error(0);
					}
				} catch (Exception e) {
					callbackContext.error(0);
				}

				return true;
		} else {
			return false;
		}

		// Reached only by the login, register, resetPsd, getUserInfo, getIsLogin, phoneIsEqual and
		// getCaptcha branches, which set transCode and fill request for this call. The task keeps
		// this call's values, as a later call replaces the fields. The reply arrives later, from a
		// pool thread.
		final String callTransCode = transCode;
		final JSONObject callRequest = request;
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					CnCpicHttp http = new CnCpicHttp(callTransCode, callRequest);
					String result = http.doInBackground("");
					// A successful reply is wrapped with type "1", for example {"result": "...",
					// "type": "1"}.
					callbackContext.success(makeResultForOptions(result, "1"));
				} catch (Exception e) {
					try {
						// Failures are wrapped with type "0"; org.json drops a null value from
						// put, so a null exception message leaves only the type key.
						callbackContext.error(makeResultForOptions(
								e.getMessage(), "0"));
					} catch (JSONException e1) {
					}
				}
			}
		});
		return true;
	}

	/**
	 * 提示
	 * 
	 * @param mes
	 *            提示内容
	 * @param type
	 *            类型 0对话框 1 toast
	 */
	private void showMes(String mes, int type) {
		// Type 0 shows a modal dialog with one dismiss button, type 1 shows a long toast, and any
		// other value shows nothing.
		switch (type) {
		case 0:
			new AlertDialog.Builder(m_cordova.getActivity()).setTitle("提示")
					.setMessage(mes)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case 1:
			Toast.makeText(m_cordova.getActivity(), mes, Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	private static boolean isPlainFileName(String name) {
		// getName keeps only the last path component, so "a/b.txt" gives "b.txt" and fails the
		// comparison, while "b.txt" passes.
		return new File(name).getName().equals(name);
	}

	// 转换格式集合
	public static JSONObject makeResultForOptions(String result, String code)
			throws JSONException {
		// Packs a reply as two string fields, with code "1" for success and "0" for failure in
		// execute.
		JSONObject entry = new JSONObject();
		entry.put("result", result);
		entry.put("type", code);
		return entry;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result codes 220 and 230 reply; any other code, including a cancelled screen, sends
		// nothing back to the page.
		if (resultCode == 220) {
			if (intent != null) {
				String base64Data = (String) intent.getSerializableExtra("base64Data");
				L.d("User", "===获取旋转后的====base64Data" + base64Data);
				mCallbackContext.success(base64Data);
			}
		} else if(resultCode == 230) {
			if(intent!=null) {
				String deleteImg = intent.getStringExtra("deleteImg");
				L.d("User", "===获取旋转后的====deleteImg=======" + deleteImg);
				// Only the exact value "delete" gets a reply; any other value leaves the callback
				// unanswered.
				if(deleteImg.equals("delete")) {
					mCallbackContext.success("delete");
				}
			}
		}
	}

}
