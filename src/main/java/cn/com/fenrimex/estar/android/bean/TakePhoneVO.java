/*
 * Per-photo report payload: four string fields naming the case, the task, the photo type and the
 * file name, each with a getter and a setter.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * TakePhoto 的请求数据：每处理完一张照片报告一次。
 */
public class TakePhoneVO extends DataVO {

	/**
	 * A fixed serialization id, which stays the same when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String caseNo;
	private String picType;
	private String taskSerialNo;
	private String picName;

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public String getTaskSerialNo() {
		return taskSerialNo;
	}

	public void setTaskSerialNo(String taskSerialNo) {
		this.taskSerialNo = taskSerialNo;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

}
