/*
 * Read-only view of a task status reply. It has getters but no setters, so its fields can only be
 * set inside the class or by reflection.
 */
package cn.com.fenrimex.estar.android.bean;

import java.util.List;

/**
 * TaskStatusNew 的应答：taskType（0 补拍，1 拍照中，2 已提交）、optType（所查询的入口）、
 * 补拍照片清单 supplyInfo、提交后的处理信息 taskStatusInfo。整个对象放进 Bundle 传递。
 */
public class ReturnTaskStatus extends DataVO {

	private static final long serialVersionUID = 1L;

	private String taskType;
	private String optType;
	/**
	 * Null until filled. The getter hands out the list itself, not a copy.
	 */
	private List<PicSupplyList> supplyInfo;
	private TaskStatusInfo taskStatusInfo;

	public String getTaskType() {
		return taskType;
	}

	public String getOptType() {
		return optType;
	}

	public List<PicSupplyList> getSupplyInfo() {
		return supplyInfo;
	}

	public TaskStatusInfo getTaskStatusInfo() {
		return taskStatusInfo;
	}

}
