/*
 * Write-only request holder for a mobile number, a validation code, a device type and a version
 * string. It has setters but no getters, so app code cannot read the values back.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * NewTask 的请求数据：按手机号查询（或新建）本机的案件。
 */
public class FindTaskVO extends DataVO {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String validCode;
	private String mobileType;
	private String version;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
