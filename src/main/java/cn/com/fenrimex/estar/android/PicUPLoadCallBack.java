package cn.com.fenrimex.estar.android;

import cn.com.fenrimex.estar.android.bean.SavePicVO;

/**
 * 图片上传的结果回调
 */
public interface PicUPLoadCallBack {

	/** 图片上传完成，resultStr 为服务器的回答（失败时为 null） */
	void onPicResult(int requestCode, String resultStr, SavePicVO savePic);

	/** 图片有变化但未上传 */
	void noUpLoadPic();
}
