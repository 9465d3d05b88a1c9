/*
 * Client-side HTTP helpers for an Android app: they post text or JSON bodies, upload image or
 * archive files with per-file metadata sent as request headers, download files with progress
 * callbacks, estimate download speed, and test reachability with a system ping. Server addresses
 * come from the "config" resource bundle through getHttpUrl, mostly under the "httpUrl" key. The
 * ping and speed-test methods also derive a host or base path from that same value. Results come
 * back as strings, JSON objects, null on failure, or through the nested callback interfaces. The
 * speed test and the upload progress keep their state in instance fields, so one instance should
 * not run two of those operations at the same time.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.util.Log;

import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.utils.httpentity.CustomMultipartEntity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class AndroidHttpServer
{
	/**
	 * Read only by upLoadPic, which builds SharedPreferencesUtil from it to get the "panduan" mode
	 * and the stored card info values.
	 */
	private Context context;
	public AndroidHttpServer(Context c)
	{
		context = c;
	}
	public static String getHttpUrl(String key){
		String httpUrl = null;
		//加载配置文件
		try {
			// getBundle looks up a resource bundle named "config" on the classpath. A missing
			// bundle or key throws, the catch swallows it, and the caller receives null.
			ResourceBundle rs = ResourceBundle.getBundle("config");
			httpUrl = rs.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpUrl;
	}
	public String getHttpUrlFromConfig(){
		// The bundle lookup runs twice, once for the log line and once for the return value.
		LogUtil.i("111", "httpUrl================"+getHttpUrl("httpUrl"));
		return getHttpUrl("httpUrl");
	}
	/**
	 * Written by the speed-test downLoadPic and read by its Timer thread, which disconnects it.
	 * The other downLoadPic and sendGetData declare a local conn that shadows this field.
	 */
	HttpURLConnection conn = null;
	/**
	 * Posts sendStr to uri and returns the whole response text. Every failure, including connect,
	 * write, read and HTTP error status, propagates as an exception.
	 */
	private String sendData(String sendStr, int timeOut, String uri) throws Exception {
		LogUtil.i("111", "uri="+uri);
		String countTaskStr = "";
		URL url = new URL(uri);
		HttpURLConnection urlConn = (HttpURLConnection) url
				.openConnection();
		urlConn.setRequestProperty("Content-Type", "text/xml; charset=GB2312");
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		// timeOut is in seconds, so a value of 30 gives 30000 ms for both the connect limit and
		// the read limit.
		urlConn.setConnectTimeout(timeOut * 1000);
		urlConn.setReadTimeout(timeOut * 1000);
		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);
		// All request properties must be set before connect(), because HttpURLConnection rejects
		// header changes once the connection is open.
		urlConn.connect();
		
		// 写
		DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
		// The body is encoded as UTF-8 by this writer. Closing the writer also closes the
		// underlying output stream.
		OutputStreamWriter osw = new OutputStreamWriter(dos,"utf-8");
		LogUtil.i("111","sendXml ="+sendStr);
		osw.write(sendStr);
		osw.close();
		dos.flush();
		dos.close();
		
		// 读
		InputStreamReader isr = new InputStreamReader(urlConn.getInputStream(),"utf-8");
		// 读出从服务器端过来的数据放到一个字符串中
		BufferedReader in = new BufferedReader(isr);
		String inputLine;
		// readLine drops line terminators, and each line is re-appended with "\n", so a non-empty
		// reply always ends with a newline. An empty body returns "". A status of 400 or above
		// makes getInputStream throw before this loop runs.
		while ((inputLine = in.readLine()) != null) {
			countTaskStr += inputLine + "\n";
		}
		LogUtil.e("----countTaskStr------", countTaskStr);
		
		in.close();

		// 关闭联接
		urlConn.disconnect();
		return countTaskStr;
	}
    public String sendData(RequestVO vo,int timeOut) throws Exception {
    	// The request object is serialised to JSON with Gson and posted to the "httpUrl" address.
    	String sendStr =  new Gson().toJson(vo);
		return sendData(sendStr,timeOut,getHttpUrlFromConfig());
	}
	public String sendData(String sendStr,int timeOut) throws Exception {
		return sendData(sendStr,timeOut,getHttpUrlFromConfig());
	}
	
	public JSONObject sendHttpDataFromJSon(String sendStr, int timeout)
			throws Exception {
		String uri = getHttpUrlFromConfig();
		String response = sendData(sendStr, timeout, uri);
		JSONTokener jsonParser = new JSONTokener(response);
		// The reply must parse to a JSON object. An array or a bare value makes the cast throw
		// ClassCastException, and malformed text makes nextValue throw JSONException.
		return (JSONObject) jsonParser.nextValue();
	}

	public JSONObject sendHttpDataFromJSon(JSONObject obj, boolean isZIP, int timeout)
			throws Exception {
		String sendStr = obj.toString();
		String uri = getHttpUrl("jsonUrl");
		// A missing "jsonUrl" key becomes "", and new URL then throws MalformedURLException to the
		// caller.
		if(uri==null){
			uri="";
		}
		String response = sendData(sendStr, timeout, uri);

		JSONTokener jsonParser = new JSONTokener(response);
		return (JSONObject) jsonParser.nextValue();
	}
	
	/**
	 * Writes the text to path with the platform default charset. Null content returns without
	 * touching the file, and any I/O error is printed rather than thrown.
	 */
	public static void saveXML(String path, String fileXml) throws Exception {
		
		try {
			if (null==fileXml)
				return;
			FileOutputStream out = new FileOutputStream(new File(path));
			out.write(fileXml.getBytes());
			out.close();

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	
	/**
	 * Streams one file as the raw POST body and sends its metadata as request headers. It returns
	 * the reply text only for status 200 with a non-empty body, and null in every other case,
	 * including exceptions.
	 */
	public String sendUpImageData(SavePicVO savePicVO,int responeTime)
	{ 
		HttpURLConnection urlConn = null;
		String countTaskStr="";
		try
		{
			 
			URL url = new URL(getHttpUrl("httpUrl"));
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("Content-Type",
					"text/xml; charset=" + "gbk");
			urlConn.setConnectTimeout(responeTime * 1000);
			urlConn.setReadTimeout(responeTime * 1000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			// These headers are added before connect() for the same reason as in sendData.
			urlConn.addRequestProperty("caseNo", savePicVO.getCaseNo());
			urlConn.addRequestProperty("taskSerialNo", savePicVO.getTaskSerialNo());
			urlConn.addRequestProperty("taskStatus", savePicVO.getTaskStatus());
			urlConn.addRequestProperty("taskType", savePicVO.getTaskType());
			urlConn.addRequestProperty("picType", savePicVO.getPicType()); 
			urlConn.addRequestProperty("phoneTime", savePicVO.getPhoneTime());
			urlConn.addRequestProperty("picName", savePicVO.getPicName());
			urlConn.addRequestProperty("longitude", savePicVO.getLongitude());
			urlConn.addRequestProperty("latiude", savePicVO.getLatiude());
			urlConn.addRequestProperty("optType", savePicVO.getOptType());
			urlConn.connect();
			LogUtil.i("111","视频开始提交");
			FileInputStream fis;
			// picType "7" or "14" sends the file at picPath. Any other type sends the file at
			// zipPath. A null picType throws NullPointerException, and the catch turns that into a
			// null return.
			if(savePicVO.getPicType().equals("7")||savePicVO.getPicType().equals("14")){
				fis = new FileInputStream(new File(savePicVO.getPicPath()));
            }else{
            	fis = new FileInputStream(new File(savePicVO.getZipPath()));
            }
			DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
			byte[] bt = new byte[1024];
			int len;
			// The file is copied in 1024-byte chunks, so it is never held in memory as a whole.
			while((len=fis.read(bt))!=-1){
				dos.write(bt,0,len);
			}
			fis.close();
			
			dos.flush();
			dos.close();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// 读
				InputStreamReader isr = new InputStreamReader(
						urlConn.getInputStream(), "utf-8");
				// 读出从服务器端过来的数据放到一个字符串中
				BufferedReader in = new BufferedReader(isr);
				String inputLine;
				while ((inputLine = in.readLine()) != null)
				{
					countTaskStr += inputLine + "\n";
				}
				in.close();
				isr.close();
				LogUtil.e("111", "上传成功！" + countTaskStr);
				if(!countTaskStr.equals(""))
				{
					return countTaskStr;
				}
				return null;
			}
			else
			{   
				urlConn.getResponseCode();
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// The finally block runs on every return path, including the early null returns and
			// the exception path.
			if (urlConn != null)
			{
				urlConn.disconnect();
			}
		}
	}
	/**
	 * Unlike sendUpImageData, only picType "7" selects picPath here. The whole file is read into
	 * memory one byte at a time.
	 */
	private byte[] getPicStream(SavePicVO savePicVO) throws Exception {
		FileInputStream fis;		
		if(savePicVO.getPicType().equals("7")){
            File file= new File(savePicVO.getPicPath());
            fis = new FileInputStream(file);
        }else{
        	fis = new FileInputStream(new File(savePicVO.getZipPath()));
        }
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		while (true) {
			int ch = fis.read();
			if (ch != -1) {
				bytestream.write(ch);
			} else {
				break;
			}
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		fis.close();
		return imgdata;
	}
	
	/**
	 * Invoked by the speed-test downLoadPic on its Timer thread, not on the caller's thread, and
	 * possibly after that method has already returned.
	 */
	public interface NetStutrs{
		/**
		 *单位为 KB；
		 *结果为当前网速
		 */
		void result(float speed);
	}
	/**
	 * These fields are shared between downLoadPic and its timer thread and are kept on the
	 * instance. index, total and speed are reset at the start of each call.
	 */
	int num;
	int index = 1;
	float total;
	float speed = 0;
	/**
	 * 下载图片测算网速，结果单位为 KB/s
	 */
	public float downLoadPic(String urlStr,int responseTM,NetStutrs ns){
		String httpUrl  = getHttpUrl("httpUrl");
		httpUrl =  httpUrl.substring(0,httpUrl.lastIndexOf("/"));
		httpUrl = httpUrl+urlStr;
		LogUtil.i("111",httpUrl);
		// The shared counters are reset per call, because the Timer task reads and writes them
		// while the read loop below runs.
		index = 1;
		total = 0;
		speed = 0;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(responseTM * 1000);
			conn.setReadTimeout(responseTM * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				byte[] bt = new byte[1024];
				int len;
				// The task first fires 1 s after scheduling and then every second, and index
				// counts these ticks starting from 1.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						LogUtil.e("1111111111", index+"-------------"+total/1024);
						//下载结束或已满5秒时，回调当前网速；
						if(total>=conn.getContentLength()||index>=5){
							try {
								LogUtil.i("111", "index="+index+"total="+total/1024);
								// The rate is kilobytes divided by ticks. For example, 512000
								// bytes at index 5 gives 500 / 5 = 100 KB/s.
								ns.result(total/1024/index);
								speed = total/1024/index;
								// Disconnecting from the timer thread cuts the download short. If
								// the read then fails, the catch block returns the rate from the
								// bytes read so far.
								conn.disconnect();
								timer.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The increment runs after the check, so the reporting tick itself divides
						// by the index it saw before the increment.
						index ++;
					}
				}, 1000, 1000);
				while((len=is.read(bt))!=-1){
					baos.write(bt,0,len);
					total +=len;
				}
				LogUtil.i("TAG","netSpeed="+total/1024/(index>=5?5:index));
				// The divisor is capped at 5, so a download still running after more ticks is
				// averaged over 5. A download finished before the first tick divides by 1.
				return total/1024/(index>=5?5:index);
			}
		}catch (Exception e){
			e.printStackTrace();
			// The rate computed here is also stored in speed, so the final return and the timer
			// both see the same value.
			return speed = total/1024/(index>=5?5:index);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
		// Reached only on a non-200 status. speed is 0 unless a timer tick already stored a rate.
		return speed;
	}
	/**
	 * 检测网络状态
	 */
	public void ping(PingCallBack pcb){
		// Checks reachability of the configured server with one ICMP echo request and reports the
		// result through pcb on the calling thread.
		Runtime run = Runtime.getRuntime();
		Process proc = null;
		try {
			String ip = null;
			String httpUrl = getHttpUrl("httpUrl");
			ip = httpUrl.substring(httpUrl.indexOf("//")+2,httpUrl.lastIndexOf("/cpicclaim"));
			if(ip.contains(":")){
				ip = ip.substring(0,ip.lastIndexOf(":"));//去掉端口号；
			}
			// The flags send one packet with a 0.2 s interval and wait at most 2 s for a reply.
			String ping = "ping -c 1 -i 0.2 -W 2 ";
			ping = ping+ip;
			LogUtil.i("111", ping);
			proc = run.exec(ping);
			// waitFor blocks until the ping process exits. Exit code 0 means a reply arrived.
			int exitValue = proc.waitFor();
			if (exitValue == 0) {
				//有网络；
				pcb.pingResult(true);
			} else {
				//无网络；
				pcb.pingResult(false);
			}
		} catch (IOException e) {
			// On IOException or InterruptedException, pcb is never called.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			if(proc!=null){
				// destroy runs on every path, so the ping process is ended even after an
				// exception.
				proc.destroy();
			}
		}
	}
	
	/**
	 * @param savePicVO 要上传的图片信息；
	 * @return 服务器返回的结果；
	 */
	public String upLoadPic(SavePicVO savePicVO){
		// Sends the zip file as a multipart "data" part with a 90 s connect and socket timeout. It
		// returns the response body whatever the status code, or null if any step throws.
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 90000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				90000);
		String httpUrl  = getHttpUrl("httpUrl"); 
		HttpPost httpPost = new HttpPost(httpUrl);
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// num is the number of bytes sent so far. For example, 512 of a 2048
							// totalSize logs 25.
							if(upLoadProgress!=null){
								upLoadProgress.progress(totalSize, num);
							}
							LogUtil.i("progress", ((int) ((num / (float) totalSize) * 100))+"");
						}
					});
			// We use FileBody to transfer an image
			File file = new File(savePicVO.getZipPath());
			multipartContent.addPart("data", new FileBody(file));
			// totalSize must be set before execute, because the progress listener reads it while
			// the entity is being written.
			totalSize = multipartContent.getContentLength(); 

			// The stored "panduan" mode chooses the header set. Mode 3 fixes taskStatus "6",
			// taskType "0" and optType "2". Mode 1 uses the object's taskStatus with taskType "1"
			// and optType "1". Mode 4 is like mode 1 but with taskType "0". Any other number adds
			// no headers. A missing or non-numeric value throws NumberFormatException, which makes
			// the method return null.
			if(Integer.parseInt(new SharedPreferencesUtil(context).getAttribute("panduan"))==3){
	        	// 自定义请求头
	    		httpPost.addHeader("caseNo", savePicVO.getCaseNo());
	    		httpPost.addHeader("taskSerialNo", savePicVO.getTaskSerialNo()); 
	    		httpPost.addHeader("taskStatus", "6"); 
	    		httpPost.addHeader("taskType", "0"); 
	    		httpPost.addHeader("picType", savePicVO.getPicType());
	    		httpPost.addHeader("phoneTime", savePicVO.getPhoneTime());
	    		httpPost.addHeader("picName", savePicVO.getPicName());
	    		httpPost.addHeader("longitude", savePicVO.getLongitude());
	    		httpPost.addHeader("latiude", savePicVO.getLatiude());
	    		httpPost.addHeader("optType", "2");
	    		httpPost.addHeader("test", "123"); 
	    	 	// picType "10" sends the value stored under caseNo + "sfz", and picType "11" sends
	    	 	// the value stored under caseNo + "yhk".
	    	 	if(savePicVO.getPicType().equals("10")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"sfz")); 
	    	 	}
	    	 	if(savePicVO.getPicType().equals("11")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"yhk")); 
	    	 	}
			}else if(Integer.parseInt(new SharedPreferencesUtil(context).getAttribute("panduan"))==1){
	    		httpPost.addHeader("caseNo", savePicVO.getCaseNo());
	    		httpPost.addHeader("taskSerialNo", savePicVO.getTaskSerialNo());
	    		httpPost.addHeader("taskStatus", savePicVO.getTaskStatus());
	    		httpPost.addHeader("taskType", "1");
	    		httpPost.addHeader("picType", savePicVO.getPicType());
	    		httpPost.addHeader("phoneTime", savePicVO.getPhoneTime());
	    		httpPost.addHeader("picName", savePicVO.getPicName());
	    		httpPost.addHeader("longitude", savePicVO.getLongitude());
	    		httpPost.addHeader("latiude", savePicVO.getLatiude());
	    		httpPost.addHeader("optType", "1");
	    		httpPost.addHeader("test", "123");
	    		if(savePicVO.getPicType().equals("10")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"sfz")); 
	    	 	}
	    	 	if(savePicVO.getPicType().equals("11")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"yhk")); 
	    	 	}
			}else if(Integer.parseInt(new SharedPreferencesUtil(context).getAttribute("panduan"))==4){
				httpPost.addHeader("caseNo", savePicVO.getCaseNo());
	    		httpPost.addHeader("taskSerialNo", savePicVO.getTaskSerialNo());
	    		httpPost.addHeader("taskStatus", savePicVO.getTaskStatus());
	    		httpPost.addHeader("taskType", "0");
	    		httpPost.addHeader("picType", savePicVO.getPicType());
	    		httpPost.addHeader("phoneTime", savePicVO.getPhoneTime());
	    		httpPost.addHeader("picName", savePicVO.getPicName());
	    		httpPost.addHeader("longitude", savePicVO.getLongitude());
	    		httpPost.addHeader("latiude", savePicVO.getLatiude());
	    		httpPost.addHeader("optType", "1");
	    		httpPost.addHeader("test", "123");
	    		if(savePicVO.getPicType().equals("10")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"sfz")); 
	    	 	}
	    	 	if(savePicVO.getPicType().equals("11")){
	    	 		httpPost.addHeader("cardInfo", new SharedPreferencesUtil(context).getAttribute(savePicVO.getCaseNo()+"yhk")); 
	    	 	}
			}
			
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// The body is read as a string whatever the HTTP status. The caller must tell error
			// pages apart from success.
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private UploadProgres upLoadProgress;
	long totalSize;
	/**
	 * Must be called before upLoadPic to receive progress. Passing null turns progress callbacks
	 * off.
	 */
	public void setUploadP(UploadProgres p){
		upLoadProgress = p;
	}
	public  interface UploadProgres{
		void progress(long totalSize,long num);
	}
	public interface PingCallBack{
		void pingResult(boolean isConnect);
	}
	/**
	 * 下载文件到本地，并回调下载进度；
	 * @param urlStr 下载地址
	 * @param rp 结果回调
	 */
	public void downLoadPic(String urlStr,ResultParams rp) {
		// This local conn shadows the instance field, so this download does not interfere with the
		// speed test's Timer thread.
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		int currentProgress = 0;
		int totalN =0;
		OutputStream outPutStream = null;
		try
		{
			URL url = new URL(urlStr);
			conn =  (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(90 * 1000);
			conn.setConnectTimeout(90 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
		    /* 获取下载图片的大小。 */
			totalN = conn.getContentLength();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				inputStream = conn.getInputStream();
				byte[] bt = new byte[1024];
				int len;
				outPutStream = getOutPutStream(urlStr);
				while((len=inputStream.read(bt))!=-1){
					outPutStream.write(bt,0,len);
					currentProgress +=len;
					// SUCCESS_DOWN is reported after every chunk, so it marks progress rather than
					// completion. The final chunk's call, with currentProgress equal to totalN, is
					// the only sign that the download finished.
					rp.result(totalN, currentProgress, ResultParams.SUCCESS_DOWN);
				}
			}else{
				rp.result(totalN, currentProgress, ResultParams.FAILED_DOWN);
			}
		}catch (Exception e){
			e.printStackTrace();
			// A failure after some chunks still follows the earlier SUCCESS_DOWN calls with a
			// final FAILED_DOWN, carrying the bytes already written.
			rp.result(totalN, currentProgress, ResultParams.FAILED_DOWN);
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(outPutStream!=null){
				try {
					outPutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	/**
	 * 下载进度回调；
	 */
	public interface ResultParams{
		/**
		 * The state value passed to result: 1 after each chunk written, 0 on a non-200 status or
		 * any exception.
		 */
		int SUCCESS_DOWN = 1;
		int FAILED_DOWN = 0;
		void result(int totalN,int currentProgress,int state);
	}
	/**
	 * 输出流；
	 * @param url 下载地址，取其文件名
	 * @return 输出流
	 * @throws FileNotFoundException 
	 */
	public OutputStream getOutPutStream(String url) throws FileNotFoundException {
		String[] urlArr = url.split("/");
		return new FileOutputStream(new FileUtils().getPicListDataP() + urlArr[urlArr.length - 1]);
	}
	/**
	 * 以表单方式 POST 请求
	 * @param path 请求地址
	 * @param requestType 请求类型
	 * @param content 请求内容
	 * @return 服务器返回结果或错误信息
	 */
	public static String MyPost(String path, String requestType, String content) {
		// Always returns a string and never null. It is either the reply body or one of the fixed
		// messages "connection timeout", "network error" or "unknow error".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestType",requestType));
		params.add(new BasicNameValuePair("content",content));
		 // logUrl is built only for the log line. The parameters are actually sent UTF-8 encoded in the
		 // form body.
		 String logUrl= path +"?";
		 for (int i = 0; i < params.size(); i++) {
			 NameValuePair p = params.get(i);
			 logUrl += p.getName() + "=" + p.getValue();
			 if (i != params.size() -1) {
				 logUrl += "&";
			 }
		 }
		 LogUtil.i("info", logUrl);
		String json = "network error";
		try {
				HttpPost httpPostRequest = new HttpPost(path);
				HttpEntity httpEntity = new UrlEncodedFormEntity(params,"UTF-8"); // 参数进行UTF-8编码
				httpPostRequest.setEntity(httpEntity);

				// 请求发起前的准备工作
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both the connect limit and the socket read limit are 30000 ms.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
				// 发起请求
				HttpResponse httpResponse = httpClient.execute(httpPostRequest);
				// Any status other than 200 is reported as "connection timeout", even though the
				// server did answer.
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) 	{ //判断请求和响应是否都成功了
					// 取得返回的字符串
					json = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					Log.i("info", "json = " + json);
				} else {
				    Log.i("info", "服务器请求超时");
				    json = "connection timeout";
				}

		} catch (ConnectTimeoutException e) {
				// ConnectTimeoutException is a subclass of IOException, so it must be caught
				// before IOException for this branch to ever run.
				json = "connection timeout";

		} catch (IOException e) {
			json = "network error";
		}
		catch (Exception e) {
			// Any other exception, such as a runtime error while building the request, ends up
			// here.
			json = "unknow error";
		}
		return json;
	}
	/**
	 * Sends requestType and content as a GET query with encryptionType=0 appended. It returns the
	 * reply only for status 200 with a non-empty body, and null otherwise.
	 */
	public String sendGetData(String url, String requestType, String content) {
		String countTaskStr = "";
		try {
			// Both values are URL-encoded as UTF-8, so characters such as "&" or "=" inside
			// content cannot break the query string.
			String urlStr = url + "?requestType=" + URLEncoder.encode(requestType, "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8") + "&encryptionType=0";
			URL requestUrl = new URL(urlStr);
			HttpURLConnection  conn = (HttpURLConnection) requestUrl.openConnection();

			conn.setReadTimeout(90 * 1000);
			conn.setConnectTimeout(90 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();

			// A non-200 status skips reading and falls through to the final return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 读
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream(), "utf-8");
				// 读出从服务器端过来的数据放到一个字符串中
				BufferedReader in = new BufferedReader(isr);
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					countTaskStr += inputLine + "\n";
				}
				in.close();
				isr.close();
				LogUtil.e("111", "上传成功！" + countTaskStr);
				if(!countTaskStr.equals("")) {
					return countTaskStr;
				}
				return null;
			}
		} catch (Exception e){

			e.printStackTrace();
		}
		return null;
	}
}
