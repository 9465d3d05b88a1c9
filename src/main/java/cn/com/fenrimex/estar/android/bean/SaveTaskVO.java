/*
 * Request payload for submitting a case once its photos are done. It keeps plain string fields,
 * each with a getter and a setter. Besides the case, mobile and task identifiers, it carries
 * validCode, optType and taskType, and every value is held as text.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * SaveTask 的请求数据：提交案件（拍照完成后）。
 */
public class SaveTaskVO extends DataVO {

	/**
	 * A fixed version id, so Java serialization of this class does not depend on its field layout.
	 */
	private static final long serialVersionUID = 1L;

	private String caseNo;
	private String mobile;
	private String taskSerialNo;
	private String taskStatus;
	private String validCode;
	private String optType;
	private String taskType;

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTaskSerialNo() {
		return taskSerialNo;
	}

	public void setTaskSerialNo(String taskSerialNo) {
		this.taskSerialNo = taskSerialNo;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

}
