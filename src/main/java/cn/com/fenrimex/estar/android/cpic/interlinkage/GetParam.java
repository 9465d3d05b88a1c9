package cn.com.fenrimex.estar.android.cpic.interlinkage;

/**
 * 统一登录网关（loginUrl）的表单参数：交易码、accessToken 和请求体 JSON。
 */
public class GetParam {

	/**
	 * Returns {keys, values}: two String arrays of the same length, in form order.
	 */
	public Object[] getLogin(String transCode, String accessToken, String requestBodyJson) {
		String[] keys = { "transCode", "accessToken", "requestBody" };
		String[] values = { transCode, accessToken, requestBodyJson };
		return new Object[] { keys, values };
	}

}
