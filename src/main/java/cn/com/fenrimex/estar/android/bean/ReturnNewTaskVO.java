/*
 * Plain holder for one case or task as the server returns it. It has identifiers, status and type
 * codes, a report number and time, a mobile number and an object name, each a string with a getter
 * and a setter.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 后台返回的任务（案件）信息：NewTask、SaveTask、TakePhoto、common 的结果类。
 */
public class ReturnNewTaskVO extends DataVO {

	private static final long serialVersionUID = 1L;

	/**
	 * caseNo and taskSerialNo together name the task, and the same pair appears in SavePicVO and
	 * CommonVO.
	 */
	private String caseNo;
	private String taskSerialNo;
	/**
	 * Status and type stay raw strings, so any check must compare them with the server's codes as
	 * text.
	 */
	private String taskStatus;
	private String taskType;
	/**
	 * Field and accessor names match exactly, as in reportno and getReportno, so lookups by name
	 * have to use this casing.
	 */
	private String reportno;
	private String rptTime;
	private String mobile;
	private String objectName;

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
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

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getReportno() {
		return reportno;
	}

	public void setReportno(String reportno) {
		this.reportno = reportno;
	}

	public String getRptTime() {
		return rptTime;
	}

	public void setRptTime(String rptTime) {
		this.rptTime = rptTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

}
