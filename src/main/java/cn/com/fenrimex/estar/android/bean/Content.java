/*
 * Record of one user action whose fields are all fixed when it is built and can only be read,
 * except branchCode.
 */
package cn.com.fenrimex.estar.android.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户行为采集记录（信息采集接口的 content）：日期、标记、大类、小类、用户、机构（填报案号）、公司、扩展。
 * 调用方只设置 branchCode，其余取这里的默认值：采集时间和自助理赔提交的分类。
 */
public class Content {

	/**
	 * Captured once when the object is built, not when it is sent, as year-month-day
	 * hour:minute:second on a 24-hour clock.
	 */
	private String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	private String mark = "CZN";
	private String category = "自助理赔";
	private String subcategory = "提交案件";
	/**
	 * Empty strings rather than null, so no getter returns null unless branchCode is set to null.
	 */
	private String userCode = "";
	private String branchCode = "";
	private String companyCode = "";
	private String expand = "";

	public String getDate() {
		return date;
	}

	public String getMark() {
		return mark;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public String getExpand() {
		return expand;
	}

}
