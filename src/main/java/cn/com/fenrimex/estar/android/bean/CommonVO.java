/*
 * Request body that reports an information-capture result: it names the case and task and carries
 * a flag plus two free parameters.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * common 的请求数据：信息采集结果的回报（flag 1 成功，0 失败）。
 */
public class CommonVO extends DataVO {

	private static final long serialVersionUID = 1L;

	/**
	 * The case and task identifiers use the same field names as in ReturnNewTaskVO and SavePicVO.
	 */
	private String caseNo;
	private String taskSerialNo;
	private String type;
	private String operationType;
	/**
	 * Stored as text, so callers set "1" or "0" as strings rather than numbers.
	 */
	private String flag;
	/**
	 * param1 and param2 have no fixed meaning in this class; their content is up to the caller.
	 */
	private String param1;
	private String param2;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

}
