package cn.com.fenrimex.estar.utils.callback;

import cn.com.fenrimex.estar.android.bean.DataVO;

/**
 * 后台请求的结果回调（AscyTaskUtils 调用）
 */
public interface HttpResultCallBack {

	/** 请求成功，data 为按结果类解析的数据 */
	void onSuccess(int requestCode, DataVO data);

	/** 请求失败，resultStr 为失败信息 */
	void onFailure(int requestCode, String resultStr);

	/** 不需解析的结果（或解析前的失败），resultStr 为原文或失败信息 */
	void onResultStr(int requestCode, String resultStr);
}
