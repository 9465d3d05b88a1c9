/*
 * Write-only request for a status query: five string fields set through setters, with no getters.
 * Other code fills it, and the values are read only by whatever serializes it.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * TaskStatusNew 的请求数据：查询案件状态，optType 为点击的入口（1 自助查勘，2 补传单证）。
 */
public class TaskStatusVO extends DataVO {

	private static final long serialVersionUID = 1L;

	private String caseNo;
	private String mobile;
	private String taskSerialNo;
	private String validCode;
	private String optType;

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTaskSerialNo(String taskSerialNo) {
		this.taskSerialNo = taskSerialNo;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

}
