package com.fenrimex.cpichealth.util;

/**
 * 
 * @categroy 上传服务接口
 */
public interface OnUploadProcessListener {
	
	void initUpload();

	/**
	 * 返回上传结果
	 * 
	 * @param responseMsg
	 */
	void onUploadDone(String responseMsg);

}
