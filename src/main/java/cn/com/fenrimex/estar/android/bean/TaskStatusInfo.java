/*
 * Read-only result of a status query. It has getters and no setters, so other code can only read
 * the values set when a response is deserialized into it, and taskSubmitStatus stays a string
 * code.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 案件提交后的处理信息：taskSubmitStatus 1 等待处理，2 处理中，3 超时，4/6 已完成，5 已退回。
 */
public class TaskStatusInfo extends DataVO {

	private static final long serialVersionUID = 1L;

	private String supervisorPhone;
	private String surveyorCode;
	private String surveyorPhone;
	private String taskSubmitStatus;

	public String getSupervisorPhone() {
		return supervisorPhone;
	}

	public String getSurveyorCode() {
		return surveyorCode;
	}

	public String getSurveyorPhone() {
		return surveyorPhone;
	}

	public String getTaskSubmitStatus() {
		return taskSubmitStatus;
	}

}
