/*
 * Holds the collection-server base URLs for several environments plus the request paths, and
 * builds the full user-action URL for the current environment. getEnvironment reads the configured
 * "httpUrl" and turns it into "SIT", "PRODUCT" or null, and getCollectUrl turns that label into
 * base plus path. So the usual call order is getCollectUrl(getEnvironment()). The SIT base comes
 * from AndroidHttpServer; every other base is a literal.
 */
package cn.com.fenrimex.estar.android.bean;

import cn.com.fenrimex.estar.utils.AndroidHttpServer;

public class CollectUrl {

	public final static String DATA_COLLECTION_FT_SERVER_IP = "http://203.0.113.10:8080";
	public final static String DATA_COLLECTION_FT_SERVER_IP_HTTPS = "https://203.0.113.10:8080";

	/**
	 * This is read once, when the class is initialised, so a later change to the "collectServer"
	 * setting is not reflected in this constant.
	 */
	public final static String DATA_COLLECTION_SIT_SERVER_IP = AndroidHttpServer.getHttpUrl("collectServer");
	public final static String DATA_COLLECTION_SIT_SERVER_IP_HTTPS = "https://203.0.113.11";

	public final static String DATA_COLLECTION_UAT_SERVER_IP = "http://203.0.113.12";
	public final static String DATA_COLLECTION_UAT_SERVER_IP_HTTPS = "https://203.0.113.12";

	public final static String DATA_COLLECTION_PRE_PRODUCT_SERVER_IP = "http://collector.example";
	public final static String DATA_COLLECTION_PRE_PRODUCT_SERVER_IP_HTTPS = "https://collector.example";

	public final static String DATA_COLLECTION_PRODUCT_SERVER_IP = "http://collector.example";
	public final static String DATA_COLLECTION_PRODUCT_SERVER_IP_HTTPS = "https://collector.example";

	public final static String cpicSendUserActionUrl = "/maic/user_behavior/add.htm";
	/**
	 * Debug-log and catch-log uploads share the same path.
	 */
	public final static String cpicSendDebugLogUrl = "/maic/user_behavior/upload.htm";
	public final static String cpicSendCatchLogUrl = "/maic/user_behavior/upload.htm";

	/** 获取发送用户行为收集信息的地址：SIT环境 or 生产环境  */
	public static String getCollectUrl(String environment){
		String collectUrl = null;
		// Only "SIT" and "PRODUCT" are recognised, and both use the HTTP bases. Any other label,
		// including the null that getEnvironment can return, leaves the result null.
		if("SIT".equals(environment)){
			collectUrl = DATA_COLLECTION_SIT_SERVER_IP + cpicSendUserActionUrl;
		} else if("PRODUCT".equals(environment)){
			collectUrl = DATA_COLLECTION_PRODUCT_SERVER_IP + cpicSendUserActionUrl;
		}
		return collectUrl;
	}

	/** 配置当前环境  判断接口是走的生产 SIT FT环境：
	 * (FT环境："http://203.0.113.13/claim/mobileServlet"
	 *  SIT环境 "http://203.0.113.14/claim/mobileServlet" 
	 *  生产环境 "http://claims.example/claim/mobileServlet") */
	public static String getEnvironment(){
		String environment = null; 
		String httpUrl = AndroidHttpServer.getHttpUrl("httpUrl");

		String ftServerIP = "http://203.0.113.13/claim/mobileServlet";
		String sitServerIP = "http://203.0.113.14/claim/mobileServlet";
		String productServerIP = "http://claims.example/claim/mobileServlet";

	
		// Matching uses exact string equality. A null or empty URL gives null, and only the
		// production servlet URL gives "PRODUCT". Every other value gives "SIT", including the FT
		// URL, the SIT URL and any unknown URL (even one that differs only by a trailing slash).
		if(httpUrl==null||"".equals(httpUrl)){
			environment = null;
		}else if(httpUrl.equals(ftServerIP)){
			environment = "SIT";
		}else if(httpUrl.equals(sitServerIP)){
			environment = "SIT";
		}else if(httpUrl.equals(productServerIP)){
			environment = "PRODUCT";
		}
		else{
			environment = "SIT";
		}
		return environment;
	}


}
