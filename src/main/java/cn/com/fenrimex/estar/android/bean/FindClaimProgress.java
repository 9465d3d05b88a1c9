/*
 * Wraps a single FindClaimProgressVO; because the accessors prefix "get", the bean property is
 * getCaseList.
 */
package cn.com.fenrimex.estar.android.bean;

public class FindClaimProgress {
	
	private FindClaimProgressVO getCaseList;

	public FindClaimProgressVO getGetCaseList() {
		return getCaseList;
	}

	public void setGetCaseList(FindClaimProgressVO getCaseList) {
		this.getCaseList = getCaseList;
	}

}
