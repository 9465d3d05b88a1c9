/*
 * Wraps a list of ReturnNewTaskVO items, which stays null until set; the field is capitalised,
 * while the accessors give the bean property returnNewTaskList.
 */
package cn.com.fenrimex.estar.android.bean;

import java.util.List;

/*
 * 新任务列表数据
 */
public class ReturnNewTaskListVO extends DataVO {
	private List<ReturnNewTaskVO> ReturnNewTaskList;
	
	public List<ReturnNewTaskVO> getReturnNewTaskList() {
		return ReturnNewTaskList;
	}

	public void setReturnNewTaskList(List<ReturnNewTaskVO> returnNewTaskList) {
		ReturnNewTaskList = returnNewTaskList;
	}

}
