/*
 * Outer wrapper of the gateway reply; getResponseBody returns null until responseBody has been
 * filled.
 */
package cn.com.fenrimex.estar.android.cpic.interlinkage;

/**
 * 登录网关的应答：{"responseBody":{...}}。
 */
public class ResultVO {

	private ResponseBodyVO responseBody;

	public ResponseBodyVO getResponseBody() {
		return responseBody;
	}

}
