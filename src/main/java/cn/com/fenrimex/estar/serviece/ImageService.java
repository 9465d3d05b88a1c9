/*
 * Uploads stored pictures whose database rows are still marked not uploaded, and is started again
 * every 30 seconds by a repeating alarm set up in onCreate. Each onStart rebuilds the preferences
 * and database helpers. When the network is up and the case's submit flag is "2", it launches a
 * worker thread unless one is still alive. The worker uploads each pending file, marks successes,
 * counts down uploadNum and sends a broadcast after the last one. Each mark posts a count of
 * uploaded rows on EventBus.
 */
package cn.com.fenrimex.estar.serviece;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.IBinder;

import cn.com.fenrimex.estar.android.bean.Event;
import cn.com.fenrimex.estar.android.bean.PicTypeHintBean;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.AndroidHttpServer;
import cn.com.fenrimex.estar.utils.FileUtils;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.NetWorkUtil;
import cn.com.fenrimex.estar.utils.SDCardUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ImageService extends Service {

	private PendingIntent pendingIntent;
	private NewDBhelp dbHelp;
	private SharedPreferencesUtil preferencesUtil = null;
	/**
	 * Counts down from the number of pending rows in a pass; it is -1 when there are none, so it
	 * never reaches 0 and an empty pass sends no end broadcast.
	 */
	private int uploadNum;// 图片上传数量
	private String taskSerialNo, caseNo, picType;
	private static boolean running = false;
	AlarmManager alarmManager = null;// 闹铃管理器
	/**
	 * Alarm period in seconds; notifyService multiplies it by 1000.
	 */
	private final int pertime = 30;

	private FileUtils fileUtils = new FileUtils();
	/**
	 * Written by the upload progress callback on the worker thread and read by bound clients.
	 */
	public long totalSize;
	public long currentSize;


	@Override
	public void onCreate() {
		LogUtil.f("imageService", "开启闹铃服务");
		notifyService();
	}
	
	/**
	 * A Thread can be started only once, so a finished worker is replaced by a new one; while one
	 * is alive this call only logs, which keeps passes from overlapping.
	 */
	private void updateImage(){
		LogUtil.f("upLoadImage", "检测图片上传开始");
		if(!imageUpdateThread.isAlive()){
			LogUtil.f("upLoadImage", "检测到没有图片上传");
			imageUpdateThread= new ImageUpdateThread();
			imageUpdateThread.start();
		}else{
			LogUtil.f("upLoadImage", "检测到已有图片正在上传");
		}
	}

	private ImageBinder mBinder = new ImageBinder();

	/**
	 * Gives a bound client the running service instance, for example to read totalSize and
	 * currentSize.
	 */
	public class ImageBinder extends Binder {
		public ImageService getServiceInstense() {
			return ImageService.this;
		}
	}
	/**
	 * Created but not started, so the first updateImage call finds it not alive and starts a fresh
	 * one.
	 */
	ImageUpdateThread imageUpdateThread = new ImageUpdateThread();

	class ImageUpdateThread extends Thread {
		@Override
		public void run() {
			// preferencesUtil and dbHelp are set in onStart before updateImage starts this thread;
			// with no card, the whole pass is skipped.
			boolean isExists = SDCardUtil.isSdcardExists();// 内存卡是否存在
			try {
				if (isExists) {
					taskSerialNo = preferencesUtil
							.getAttribute("taskSerialNo");
					caseNo = preferencesUtil.getAttribute("caseNo");
					List<SavePicVO> imageNameList = dbHelp.queryByWhere("picState = '0'");// 图片名字集合
					LogUtil.f("uploadPic", "定时器检测到未上传图片"+imageNameList.size()+"张");
					if (imageNameList.size() <= 0) {
						uploadNum = -1;
					} else {
						uploadNum = imageNameList.size();
					}

					int length = imageNameList.size();
					for (int i = 0; i < length; i++) {
						String imagePath = imageNameList.get(i).getPicPath();
						// The card is checked again for each image, so if it goes away partway
						// through, the remaining rows are skipped and stay pending.
						if (SDCardUtil.isSdcardExists()) {
							try {
								File imageFile = new File(imagePath);
								// An empty file is deleted and its row is marked as uploaded by
								// zip path without sending anything.
								if (imageFile.length() <= 0) {
									imageFile.delete();
									updateImageDB(imageNameList.get(i)
											.getZipPath());
									// Skipped images count down too, so the end-of-pass broadcast
									// still fires after the last real upload, or here when the
									// skipped image is the last.
									uploadNum = uploadNum - 1;
									if (uploadNum == 0) sendBroadcast(new Intent(ImageService.this, ConnectionChangeReceiver.class));
								} else {
									if (!imageFile.exists()) {
										updateImageDB(imageNameList.get(i)
												.getZipPath());
										uploadNum = uploadNum - 1;
										if (uploadNum == 0) sendBroadcast(new Intent(ImageService.this, ConnectionChangeReceiver.class));
									} else {
										updateImage(imageNameList.get(i),
												imagePath, imagePath);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Loads the zip file's bytes into the picture object, which is changed in place, and wraps it
	 * together with the remote function name.
	 */
	public RequestVO sendDataVO(String methodName, SavePicVO data) {
		RequestVO requestVO = new RequestVO();
		data.setPicData(FileUtils.File2byte(data.getZipPath()));
		requestVO.setSendData(data);
		requestVO.setFunctionName(methodName);
		return requestVO;
	}

	public void cc() {
		ImageUpdateThread thread = new ImageUpdateThread();
		try {
			thread.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 图片上传
	 */
	private synchronized void updateImage(final SavePicVO savePicVO, String path,
			String picPath) throws Exception {
		try {
			Gson gson = new Gson();
			String json = gson.toJson(savePicVO);

			if(!"7".equals(savePicVO.getPicType())){
				LogUtil.f("uploadPic", "开始上传图片，图片名称："+savePicVO.getPicName()+"图片大小="+new File(savePicVO.getZipPath()).length()/1024);
			}
			
			AndroidHttpServer ahs = new AndroidHttpServer(this);
			// The callback copies the sizes into the public fields; for example, 512000 sent of
			// 1024000 means the upload is half done.
			ahs.setUploadP(new AndroidHttpServer.UploadProgres() {
				
				@Override
				public void progress(long totalSize, long currentSize) {
					ImageService.this.totalSize = totalSize;
					ImageService.this.currentSize = currentSize;
				}
			});
			String result = ahs.upLoadPic(savePicVO);
			
			// The count drops after each finished request, whatever its outcome, so with three
			// pending images the broadcast follows the third attempt.
			uploadNum--;
			
			if (uploadNum == 0) {
				LogUtil.f("uploadPic", "本次图片已上传结束");
				Intent intent = new Intent(ImageService.this,
						ConnectionChangeReceiver.class);
				sendBroadcast(intent);
			}
			
			LogUtil.f("upLoadImage", "图片上传结束");
			if (result != null) {
				LogUtil.f("ImageService", savePicVO.getPicName()+result);
				JSONObject jObject = new JSONObject(result);
				// Only code "1" marks the row; any other reply or a null result leaves picState
				// '0', so the next timer pass tries again.
				if (jObject.getString("code").equals("1")) {
					LogUtil.f("upLoadImage", savePicVO.getPicName()+"图片上传成功");
					updateImageDB(savePicVO.getZipPath());
				} else {
					LogUtil.i("ImageService", jObject.getString("message"));
				}
			} else {
				LogUtil.f("ImageService", savePicVO.getPicName()+"图片上次失败");
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Marks each row whose zipPicPath equals path as uploaded, then takes the case keys from
	 * preferences, falling back to the row's own values when those are null or empty. The stored
	 * "panduan" value selects the filter that counts the case's uploaded rows, and that count is
	 * posted as an Event; for values other than 1, 3 or 4 nothing is posted.
	 */
	public void updateImageDB(String path) {
		ContentValues values = new ContentValues();
		values.put("picState", "1");
		dbHelp.update("tb_image", values, "zipPicPath = " + sqlString(path));
		taskSerialNo = preferencesUtil
				.getAttribute("taskSerialNo");
		caseNo = preferencesUtil.getAttribute("caseNo");
		
		if (taskSerialNo == null || "".equals(taskSerialNo)) {
			taskSerialNo = dbHelp.querywhere(path, "taskSerialno");
		}
		if (caseNo == null || "".equals(caseNo)) {
			caseNo = dbHelp.querywhere(path, "caseNo");
		}
			if (Integer.parseInt(preferencesUtil.getAttribute("panduan")) == 4) {
				List<SavePicVO> notUploadedList = dbHelp.queryByWheres("picState = '0'");
				System.out.println("补拍现场有---2---"+notUploadedList.size());
				
				List<SavePicVO> imageNameList = dbHelp
						.queryByWheres("taskSerialno = " + sqlString(taskSerialNo)
								+ " and caseNo = " + sqlString(caseNo) + " and picState = '1' and optType = '1'and taskStatus = '4'");
				EventBus.getDefault().post(new Event(imageNameList.size()));
				
			}

		if (Integer.parseInt(preferencesUtil.getAttribute("panduan")) == 3) {
			List<SavePicVO> imageNameList = dbHelp.queryByWhere("taskSerialno = "
					+ sqlString(taskSerialNo) + " and caseNo = " + sqlString(caseNo) + " and picState = '1' and optType = '2'");
			System.out.println("补拍单证有------"+imageNameList.size());
			EventBus.getDefault().post(new Event(imageNameList.size()));
		}
			if (Integer.parseInt(preferencesUtil.getAttribute("panduan")) == 1) {
				List<SavePicVO> imageNameList = dbHelp.queryByWhere("taskSerialno = "
						+ sqlString(taskSerialNo) + " and caseNo = " + sqlString(caseNo) + " and picState = '1' and optType = '1'");
				System.out.println("现场有------"+imageNameList.size());
				EventBus.getDefault().post(new Event(imageNameList.size()));
			}
		}

	/**
	 * Wraps the value in single quotes and doubles any quotes inside it, e.g. O'Brien becomes
	 * 'O''Brien'; null becomes the quoted text 'null'.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

		
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.f("uploadPic", "当前网络"+(NetWorkUtil.isNetworkAvailable(ImageService.this) ? "可用" : "不可用"));
		// The helpers are rebuilt on every start, including each alarm restart, before any worker
		// can read them.
		preferencesUtil = new SharedPreferencesUtil(ImageService.this);
		dbHelp = new NewDBhelp(ImageService.this);
		caseNo = preferencesUtil.getAttribute("caseNo", "");
		// The flag key is the stored case number plus "g", e.g. case A12 reads key A12g; it uses
		// the stored case number, not the one from the intent read below.
		String submitFlag = preferencesUtil.getAttribute(caseNo+"g", "");
			if (intent != null) {
				taskSerialNo = intent.getStringExtra("taskSerialNo");
				caseNo = intent.getStringExtra("caseNo");

				if (taskSerialNo != null) {
					LogUtil.f("uploadPic", PicTypeHintBean.getPicTypeName(picType)+"图片类型提交开始");
				} else {
					LogUtil.f("uploadPic", "定时器开始启动");
				}
				if(NetWorkUtil.isNetworkAvailable(ImageService.this)){
					
					if(submitFlag == "2" || "2".equals(submitFlag)){
						updateImage();
						LogUtil.f("uploadPic", "已经提交，可以上传");
					}else{
						LogUtil.f("uploadPic", "未提交，暂时不上传");
					}
				
			}
		}
	}

	// 定时时间
	private synchronized void notifyService() {
		LogUtil.e("imageService3", "获取时间类");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);

		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// The intent targets this service, so each alarm calls onStart on the running service, or
		// creates it again through onCreate.
		Intent intent = new Intent(this, ImageService.class);
		// Request code 0 (immutable, as this SDK requires) gives the same PendingIntent on every
		// call, so cancel matches the earlier alarm.
		pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);// 获取闹钟管理器

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);// 设置闹钟

		// The first run comes 30 s from now (1000 * 30 = 30000 ms), then one every 30000 ms;
		// RTC_WAKEUP wakes the device for each.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000 * pertime, 1000 * pertime,
				pendingIntent);// 30秒一个周期，重复启动本服务

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
