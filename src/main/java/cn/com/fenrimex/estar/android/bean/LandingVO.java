/*
 * Write-only holder for a mobile number and a validation code: it has setters only and no getters
 * to read them back.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * login 的请求数据：手机号和授权码（应答也按此类解析，内容不用）。
 */
public class LandingVO extends DataVO {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String validCode;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

}
