/*
 * One item of a request for supplementary photos: a photo type code and its display name.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 补拍/补传要求中的一项：照片类型代码和名称（TaskStatusNew 的 supplyInfo 元素，随 Intent 传递，所以可序列化）。
 */
public class ReturnNewTaskVOOList extends DataVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same field name as picType in SavePicVO.
	 */
	private String picType;
	private String picName;

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

}
