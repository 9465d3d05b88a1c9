/*
 * Nested body of the gateway reply. It has no setters, so each field keeps Java's default of null
 * unless deserialization sets it, and user can be null before getTelphone is reached.
 */
package cn.com.fenrimex.estar.android.cpic.interlinkage;

/**
 * 登录网关应答的正文：登录状态、登录名（T2001），以及用户信息（T2002）。
 */
public class ResponseBodyVO {

	private String loginStatus;
	private String loginName;
	private User user;

	public String getLoginStatus() {
		return loginStatus;
	}

	public String getLoginName() {
		return loginName;
	}

	public User getUser() {
		return user;
	}

	/** 登录用户：telphone 为其手机号（字段名照网关的拼写）。 */
	public static class User {

		private String telphone;

		public String getTelphone() {
			return telphone;
		}

	}

}
