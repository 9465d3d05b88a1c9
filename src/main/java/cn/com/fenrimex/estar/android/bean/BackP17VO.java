/*
 * Carries a message id, case number, task serial number and a connect flag as strings; being a
 * DataVO subclass, it can be set as a RequestVO payload.
 */
package cn.com.fenrimex.estar.android.bean;

public class BackP17VO extends DataVO {

	private String messageId;
	private String caseNo;
	private String taskSerialNo;
	private String ifConnect;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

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

	public String getIfConnect() {
		return ifConnect;
	}

	/**
	 * The flag is stored as given, with no check on its value.
	 */
	public void setIfConnect(String ifConnect) {
		this.ifConnect = ifConnect;
	}

}
