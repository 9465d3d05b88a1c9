/*
 * Runs a seven-slot photo capture screen for one claim task, where the ViewPager page index picks
 * the slot (picType = index + 1) that the next photo fills. A shutter press records the page and
 * the accelerometer readings; CameraHolder hands JPEG bytes to onPictureData, which saves the file
 * and rotates it on a worker thread. mHandler then starts ZipPicture, which scales, watermarks and
 * stores a database row, and its reply refreshes the dots and moves to the next page. Gallery
 * imports join the same compression path after a time check against the report time. Per-case
 * SharedPreferences keys built as caseNo plus "a" to "e" record which guide popups and dialogs
 * were dismissed. Seven stored pictures show the submit button; SaveTask (request 1001) and cancel
 * (backp17, request 10000) results arrive in onSuccess, onResultStr and onFailure.
 */
package cn.com.fenrimex.estar.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.adapter.NewCameraAdapter;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.CollectUrl;
import cn.com.fenrimex.estar.android.bean.CommonVO;
import cn.com.fenrimex.estar.android.bean.Content;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.bean.SaveTaskVO;
import cn.com.fenrimex.estar.android.bean.TakePhoneVO;
import cn.com.fenrimex.estar.android.dialog.GuideDialog;
import cn.com.fenrimex.estar.android.dialog.SubmitDialog;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.AndroidHttpServer;
import cn.com.fenrimex.estar.utils.DateUtils;
import cn.com.fenrimex.estar.utils.FileUtils;
import cn.com.fenrimex.estar.utils.ImageCanvas;
import cn.com.fenrimex.estar.utils.ImageViewUtil;
import cn.com.fenrimex.estar.utils.LastClickTime;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.ResoursUtil;
import cn.com.fenrimex.estar.utils.SDCardUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.utils.media.CameraHolder;
import cn.com.fenrimex.estar.view.GlobalProgressDialog;
import cn.com.fenrimex.estar.view.ItemDialog;
import cn.com.fenrimex.estar.view.MessageDialog;
import cn.com.fenrimex.estar.view.RotateImageDialog;

import com.fenrimex.cmp.R;
import com.estarimage.EstarImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity implements CameraHolder.VideoCallBack, Animation.AnimationListener,ViewPager.OnPageChangeListener {
	/**
	 * Shutter button; whenever the current slot already holds a picture it is hidden and
	 * rephotograph is shown in its place.
	 */
	public Button graphBtn;
	private int screenWidth;
	private int screenHeight;
	private Button backBtn;
	/**
	 * ppw is the first-visit guide built by showppw; PicPopWindow is the help popup for slot 7,
	 * built by showPicturePopupWindow and toggled by pic_1.
	 */
	private PopupWindow ppw,PicPopWindow;
	/**
	 * Each flag holds "0" until its popup or dialog is dismissed, then "1"; initData loads them
	 * from the keys caseNo+"a" (ppw), "b" and "c" (guides one and two), "d" (submit dialog) and
	 * "e" (PicPopWindow), and every dismiss writes "1" both here and in preferences so the choice
	 * survives for that case.
	 */
	private String ppwShownFlag,guideDialogOneFlag, guideDialogTwoFlag, submitDialogFlag,picPopupFlag;
	private Button lampBtn;
	private GlobalProgressDialog preCameraProgress;
	private RotateImageDialog rotateDialog;
	private LinearLayout submitPibtn;
	public LinearLayout  rephotograph;
	private LinearLayout cancelClaim;
	/**
	 * 预览控制
	 */
	private CameraHolder cameraHolder;
	/**
	 * 存储数据格式类
	 */
	private FileUtils fileUtils;
	/**
	 * 上一个界面传递给过来的任务对象
	 */
	private ReturnNewTaskVO returnNewTask;
	/**
	 * 数据库操作对象
	 */
	private NewDBhelp db;
	/**
	 * 照片类型
	 */
	private String picType;
	/**
	 * 图片Filepath
	 */
	String filePath = "";
	/**
	 * 报案号
	 */
	private String reportno = "";
	/**
	 * 判断退出弹出框变量
	 */
	private int variables = 0;
	/**
	 * Log tag taken from the class name.
	 */
	private String TAG = CameraActivity.class.getSimpleName();
	/**
	 * 放置相机页面的容器
	 */
	private FrameLayout content;
	/**
	 * 拍照标志
	 */
	private boolean carmBoolean = false;
	/**
	 * Preference store for the per-case flags, the submit marker and the validCode and taskType
	 * values read at submit.
	 */
	SharedPreferencesUtil spu;
	private ImageView autoCarme;
	private Animation myAnimationScale;
	private TextView hintTitle;
	/**
	 * Set whenever the shown slot holds a picture and cleared when it does not.
	 */
	private boolean havepic = false;
	/**
	 * Live accelerometer readings, overwritten by sensorListener on every event while the listener
	 * is registered.
	 */
	private float y;
	private float x;
	/**
	 * 拍照时记录的传感器数值
	 */
	private float _x;
	/**
	 * _x and _y are copies of x and y made on the shutter press, so rotatePic uses the device pose
	 * at the moment of capture and not whatever the sensor reports once the rotation thread runs.
	 */
	private float _y;
	/**
	 * 1 when the configuration is not portrait at shutter time, otherwise 0; rotatePic picks its
	 * landscape or portrait rules from it.
	 */
	private int orientation;
	private String environment;
	/**
	 * Page index last passed to changePager; the reshoot button deletes slot current + 1.
	 */
	private int current = 0;
	/**
	 * mydialog, messageDialog1 and dialog are kept in fields so onRestart can show them again
	 * according to variables.
	 */
	private MessageDialog mydialog, messageDialog1, dialog;
	private NewCameraAdapter madapter;
	private ViewPager viewPager;
	/**
	 * Rebuilt on each changePager call from the children of ll, so ll must hold at least
	 * pics.length image children.
	 */
	private ImageView[] dots;
	private LinearLayout ll;
	/* 图片的地址id */
	public int[] pics = { R.drawable.zzck_prompt_pic_1, R.drawable.zzck_prompt_pic_2, R.drawable.zzck_transparent, R.drawable.zzck_transparent, R.drawable.zzck_prompt_pic_5,
			R.drawable.zzck_prompt_pic_6,R.drawable.zzck_prompt_pic_7 };

	/**
	 * pics and prompt_text are indexed the same way: index i is slot picType i + 1, seven entries
	 * in all, and pics.length sets the dot count, the upload count passed on and the stored
	 * "pics_lenth" value.
	 */
	public String[] prompt_text = { "全车照片左前方(含清晰车牌号)", "全车照片右后方(含清晰车牌号)", "碰撞物体(请拍摄现场碰撞物)", "拍摄包含完整的损失部位", "驾驶证（可用身份证替代）", "行驶证（如临时牌照请拍摄反面）","车架号（尽量拍摄清晰）" };

	private SensorManager sm = null;
	private Sensor sensor = null;
	private boolean bl_submitDialog = true;
	/**
	 * Stops a second SubmitDialog from opening while one is on screen, since changePager can offer
	 * it many times.
	 */
	private boolean is_submitDialog_show = false;
	private ImageButton pic_1;
	private ImageView popiv,popiv_1;
	private Button popup_cancle;
	/**
	 * Allowed gap in minutes between an imported photo and the report time; when the report time
	 * cannot be parsed, the photo is compared with the current time against difTime + 30, that is
	 * 60 minutes.
	 */
	private long difTime=30;

	/**
	 * Order matters: initView finds the views, initData loads the task, database and flags that
	 * initviewPager and the popups need, and initOnClick binds listeners to views that must
	 * already be found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before setContentView so the first layout pass already uses the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.zzck_activity_camera);
		LogUtil.i(TAG, "start");

		initView();
		initData();
		initOnClick();
		initviewPager();
		LogUtil.i(TAG, "end");
		((EstarApplication) getApplication()).initLocal();

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer listener is registered in onResume and removed in onDestroy.
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// The progress dialog covers the 500 ms before initPreview builds the camera view, and
		// initPreview dismisses it on both success and failure.
		startCameraProgress();
		// 启动相机
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initPreview();
			}
		}, 500);
		// The guide popup is shown only while flag "a" is "0"; going through showDlage runs the
		// show from onPostExecute on the main thread, so it happens after onCreate has returned.
		if(ppwShownFlag.equals(String.valueOf(0))){
			showDlage showDlage= new showDlage();
			showDlage.execute(ppwShownFlag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume------------------");
		displayBriefMemory("进入拍照界面后");
		// SENSOR_DELAY_GAME gives frequent updates, so x and y stay current up to each shutter
		// press.
		if (sm != null && sensorListener != null) {
			if (sensorListener != null)
				sm.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart------------------");
		try {
			// variables records which dialog was open: 1 for cancel confirmation, 2 for submit
			// success and 3 for cancel success. variables is checked first, so only the dialog it
			// names is read.
			if(variables==1&&!mydialog.isShowing()){
				mydialog.show();
			}else if(variables!=0){
				if(variables==2&&!messageDialog1.isShowing()){
					messageDialog1.show();
				}else if(variables!=0&&variables==3&&!dialog.isShowing()){
					dialog.show();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// All lookups need the layout that setContentView set up in onCreate.
		content = (FrameLayout) findViewById(R.id.content);

		lampBtn = (Button) findViewById(R.id.lampbtn);
		graphBtn = (Button) findViewById(R.id.graphbtn);
		rephotograph = (LinearLayout) findViewById(R.id.rephotograph_layout);
		backBtn = (Button) findViewById(R.id.backbtn);
		submitPibtn = (LinearLayout) findViewById(R.id.submitPibtn);
		autoCarme = (ImageView) findViewById(R.id.carmeraAuto);
		myAnimationScale = AnimationUtils.loadAnimation(this,
				R.anim.zzck_autocamera_start);
		hintTitle = (TextView) findViewById(R.id.hintTitle);
		cancelClaim = (LinearLayout) findViewById(R.id.cancleClaim);
		// Shown by onPictureData while a new photo is being rotated, and dismissed when mHandler
		// receives message 12.
		rotateDialog = new RotateImageDialog(this);
		pic_1 = (ImageButton) findViewById(R.id.pic_1);

	}

	private void initviewPager() {
		// Stored pictures of task type "1"; only the picType of each is read, to colour the dots.
		List<SavePicVO> images = db.queryAllPicPath(
				returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1");
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		madapter = new NewCameraAdapter(returnNewTask,pics, this);
		viewPager.setAdapter(madapter);
		// 初始化第一张照片
		int currentItem = db.NoPhotoMin(returnNewTask.getTaskSerialNo(),
				returnNewTask.getCaseNo(), "1") - 1;
		// The NoPhotoMin result is treated as a 1-based slot number, so minus one gives a page
		// index; an index above 6 lies past the seven pages and means every slot is filled, so the
		// pager starts on page 0 in reshoot mode. A result below 1 would give a negative index and
		// fail at prompt_text.
		if (currentItem > 6) {
			currentItem = 0;
			graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			havepic = true;
		}
		// Index 6 is the seventh slot, the only one with the pic_1 help button.
		if(currentItem==6) pic_1.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(currentItem);
		hintTitle.setText(prompt_text[currentItem]);
		viewPager.setOnPageChangeListener(this);
		ll = (LinearLayout) findViewById(R.id.ll);
		changePager(images, currentItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listener and preview are released here; cameraHolder is set to null so later paths that
		// check it skip the camera.
		if (sm != null && sensorListener != null) {
			sm.unregisterListener(sensorListener);
		}
		if (cameraHolder != null) {
			cameraHolder.stopPreview();
		}
		cameraHolder = null;
		((EstarApplication) getApplication()).stopLocal();
	}

	/**
	 * Every dot is reset to grey and enabled, and then turned blue for each stored picture whose
	 * picType string equals i + 1; for example stored types "1" and "3" colour dots 0 and 2. The
	 * dot for positon is disabled to mark the current page, and an index out of range leaves all
	 * dots enabled.
	 */
	public void changePager(List<SavePicVO> picVOs, int positon) {
		
		current = positon;
		dots = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setImageResource(R.drawable.zzck_dot);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
			for (int j = 0; j < picVOs.size(); j++) {
				if ((i + 1 + "").equals(picVOs.get(j).getPicType())) {
					dots[i].setImageResource(R.drawable.zzck_blue_dot);
				}
			}
		}
		if (positon < dots.length && positon >= 0) {
			dots[positon].setEnabled(false);
		}
		// Exactly seven stored pictures offer the submit dialog and show the submit button; any
		// other count hides the button again, as happens after a reshoot deletes a slot.
		if(db.picNo(returnNewTask.getTaskSerialNo(),returnNewTask.getCaseNo(), "1")==7){
			showsubmitDialog(this);
			submitPibtn.setVisibility(View.VISIBLE);
			}else{
				submitPibtn.setVisibility(View.GONE);
			}
	}
	
	public void showsubmitDialog(Context context){
		
		// The dialog is built on every call but shown only when none is open and flag "d" is still
		// "0"; both buttons dismiss it and store "d" as "1", so it is offered once per case.
		final SubmitDialog subdg = new SubmitDialog(this);
		subdg.setCancelable(false);
		if(is_submitDialog_show == false && submitDialogFlag.equals(String.valueOf(0))){
			subdg.show();
			is_submitDialog_show =true;
			subdg.ClickListener(new SubmitDialog.ClickListenerInterface() {
				
				@Override
				public void skipBtnResult() {
					subdg.dismiss();
					is_submitDialog_show = false;
					submitDialogFlag = String.valueOf(1);
					 try {
						spu.addAttribute(returnNewTask.getCaseNo()+"d", "1");
					} catch (Exception e) {
						e.printStackTrace();
					};	
				}
				
				@Override
				public void sumbitBtnResult() {
					is_submitDialog_show =  false;
					subdg.dismiss();
					submitDialogFlag = String.valueOf(1);
					try {
						spu.addAttribute(returnNewTask.getCaseNo()+"d", "1");
					} catch (Exception e) {
						e.printStackTrace();
					};	
				}
			});
		}
	}
	
	/**
	 * i selects guide one or two; if that guide's flag is already "1" the method returns before
	 * any listener is attached, and for any other i nothing is shown although listeners are still
	 * set.
	 */
	public void showguideDialog(Context context,final int i){
		
		final GuideDialog gdg = new GuideDialog(context,i);
		gdg.setCancelable(false);
		
		if(i==1){
			if(guideDialogOneFlag.equals(String.valueOf(0))){
				LogUtil.i("显示dialog_1",guideDialogOneFlag);
				gdg.show();	
			}else{
				LogUtil.i("不显示dialog_1",guideDialogOneFlag);
				return;
			}
		}
		if(i==2){
			if(guideDialogTwoFlag.equals(String.valueOf(0))){
				LogUtil.i("显示dialog_1",guideDialogTwoFlag);
				gdg.show();	
			}else{
				LogUtil.i("不显示dialog_1",guideDialogTwoFlag);
				return;
			}
		}
		
		// A fling inside the guide moves the pager by currentPage only while it sits on indexes 1
		// to 5, and any such move marks guide two as seen.
		gdg.setOnFlingChange(new GuideDialog.onFlingChange() {
			
			@Override
			public void onChangePage(int currentPage) {

				if(viewPager.getCurrentItem()>0&&viewPager.getCurrentItem()<6){
					viewPager.setCurrentItem(viewPager.getCurrentItem()+currentPage);
					guideDialogTwoFlag = String.valueOf(1);
					try {
						spu.addAttribute(returnNewTask.getCaseNo()+"c", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		gdg.ClickListener(new GuideDialog.ClickListenerInterface() {
			
			
			
			@Override
			public void skipBtnResult() {
				// Skip stores the flag of whichever guide is open: "b" for guide one, "c" for
				// guide two.
				if(i==1){
					guideDialogOneFlag =  String.valueOf(1);
					try {
						spu.addAttribute(returnNewTask.getCaseNo()+"b", "1");
					} catch (Exception e) {
						e.printStackTrace();
					};
				}else if(i==2){
					guideDialogTwoFlag =  String.valueOf(1);
					try {
						spu.addAttribute(returnNewTask.getCaseNo()+"c", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
				
			}

			@Override
			public void graphBtnResult() {
				// This button always marks guide one as seen and closes the dialog, whatever i is.
				guideDialogOneFlag =  String.valueOf(1);
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"b", "1");
				} catch (Exception e) {
					e.printStackTrace();
				};
				gdg.dismiss();
			}

			
		});
	}
	
	
	@SuppressWarnings("deprecation")
	private void initData() {
		// The launching intent must carry a serialized ReturnNewTaskVO under "returnNewTask";
		// every later step reads the case number and serial number from it.
		returnNewTask = (ReturnNewTaskVO) getIntent().getExtras().getSerializable("returnNewTask");
		reportno = returnNewTask.getReportno();
		fileUtils = new FileUtils();
		db = new NewDBhelp(this);
		spu =  new SharedPreferencesUtil(this);
		// Keys are the case number plus a letter, so each case keeps its own dismissal state, and
		// a missing key reads as "0", meaning not yet shown.
		ppwShownFlag = spu.getAttribute(returnNewTask.getCaseNo()+"a", String.valueOf(0));
		guideDialogOneFlag = spu.getAttribute(returnNewTask.getCaseNo()+"b", String.valueOf(0));
		guideDialogTwoFlag = spu.getAttribute(returnNewTask.getCaseNo()+"c", String.valueOf(0));
		submitDialogFlag = spu.getAttribute(returnNewTask.getCaseNo()+"d", String.valueOf(0));
		picPopupFlag = spu.getAttribute(returnNewTask.getCaseNo()+"e", String.valueOf(0));
	    // Both popups are sized from screenHeight, so it must be read before
	    // showPicturePopupWindow and showppw run.
	    screenWidth = getWindowManager().getDefaultDisplay().getWidth();   
	    screenHeight= getWindowManager().getDefaultDisplay().getHeight();  

	    // PicPopWindow is always built here, while ppw is built only for a case whose flag "a" is
	    // still "0".
	    showPicturePopupWindow();
		pictype = 0;
		if(ppwShownFlag.equals(String.valueOf(0))){
			showppw();
		}
	}

	public void startCameraProgress() {
		// Created once and reused by later calls.
		if (preCameraProgress == null) {
			preCameraProgress = GlobalProgressDialog.createDialog(this);
			preCameraProgress.setMessage("正在启动相机，请稍后...");
		}
		preCameraProgress.show();
	}

	public void stopCameraProgress() {
		if (preCameraProgress != null) {
			preCameraProgress.dismiss();
		}
	}
	
	private void initPreview() {
		try {
			// CameraHolder is a view placed into content; any exception while building it closes
			// the progress dialog and shows a message whose OK button finishes the activity.
			cameraHolder = new CameraHolder(this);
			cameraHolder.setCallBack(this);
			content.addView(cameraHolder);
			stopCameraProgress();
		} catch (Exception e) {
			stopCameraProgress();
			new MessageDialog(this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							CameraActivity.this.finish();
						}
					}, "温馨提示", "相机启动失败，请您重启手机，谢谢！", "确定", "",
					0).show();
			e.printStackTrace();
		}
	}

	private void initOnClick() {
		/*
		 * 闪光灯设置
		 */
		lampBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is passed in so setLamp can change its look along with the flash
				// state.
				cameraHolder.setLamp(lampBtn);

			}
		});
		/*
		 * 拍照
		 */
		graphBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick_2_5 drops repeated presses; the 500 ms sleep then blocks the
				// main thread before capture.
				if (!LastClickTime.isFastDoubleClick_2_5()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The page index is recorded before capture because onPictureData builds
					// picType from pictype + 1.
					pictype = viewPager.getCurrentItem();
					LogUtil.i("PICTYPE", String.valueOf(pictype));
					tackPic();
					pic_1.setVisibility(View.GONE);
					_x = x;
					_y = y;
					if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT){
						orientation=1;
					}else{
						orientation=0;
					}
					// Index 6 is the last slot.
					if (pictype == 6) {
						havepic = true;
					}
				}
			}
		});

		/*
		 * 重拍设置
		 */
		rephotograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deletes the stored picture for the slot on screen (current + 1) and puts the
				// shutter back; slot 7 also gets its help button again.
				db.deletImage(returnNewTask.getTaskSerialNo(),
						returnNewTask.getCaseNo(), String.valueOf(current + 1));
				if(current+1==7){
					pic_1.setVisibility(View.VISIBLE);
				}
				graphBtn.setVisibility(View.VISIBLE);
				rephotograph.setVisibility(View.GONE);
				madapter.notifyDataSetChanged();
				// A fresh query is needed because the deleted slot must lose its blue dot and the
				// submit button may have to be hidden.
				changePager(
						db.queryAllPicPath(returnNewTask.getTaskSerialNo(),
								returnNewTask.getCaseNo(), "1"), current);

				bl_submitDialog = true;
				
				havepic = false;
			}
		});

		/*
		 * 退出拍照
		 */
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the preview before finish releases the camera; the caller receives
				// RESULT_CANCELED.
				if (cameraHolder != null) {
					cameraHolder.stopPreview();

				}
				cameraHolder = null;
				System.gc();
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		graphBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press on the shutter offers a gallery import after confirmation; request
				// code 8 is the one handled in onActivityResult.
				new MessageDialog(CameraActivity.this, R.style.dialog,
						new MessageDialog.SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								// 重置闪光灯状态
								lampBtn.setBackgroundResource(R.drawable.zzck_lamp);

								showPictures(8);
							}

						}, "温馨提示", "请确认是否进行本地选择图片，谢谢！", "是", "否",
						1).show();
				return true;
			}

		});

		submitPibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Sets the global "panduan" key to "1" before the submit request is sent.
					spu.addAttribute("panduan", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// SaveTask request from the task fields plus validCode and taskType read from
				// preferences; its reply comes back under request code 1001 in onSuccess.
				RequestVO request = new RequestVO();
				request.setFunctionName("SaveTask");
				SaveTaskVO task = new SaveTaskVO();
				task.setCaseNo(returnNewTask.getCaseNo());
				task.setMobile(returnNewTask.getMobile());
				task.setTaskSerialNo(returnNewTask.getTaskSerialNo());
				task.setTaskStatus(returnNewTask.getTaskStatus());
				task.setValidCode(spu.getAttribute("validCode"));
				task.setOptType(spu.getAttribute("taskType"));
				task.setTaskType("1");
				request.setSendData(task);
				sendData_sumbitCase(request, "正在提交案件，请稍后...", 1001,
						ReturnNewTaskVO.class);
			}
		});

		cancelClaim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// variables = 1 lets onRestart show the confirmation again; "yes" sends backp17
				// under code 10000 and "no" sets variables back to 0.
				variables =1;
				mydialog = new MessageDialog(CameraActivity.this,new MessageDialog.SubmitOnClick() {
						@Override
						public void onSubmitOnClick() {
							sendData(sendP17Data(),"正在取消自助中，请稍后...", 10000);
						}
					},"温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", "是", "否", new MessageDialog.CancelOnClick() {
						
						@Override
						public void onCancelOnClick() {
							variables =0;
						}
					});
				mydialog.show();
				System.out.println("变量"+variables);
			}
		});
		pic_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the slot-7 help popup, centred over the first child of the content root.
				if (PicPopWindow.isShowing()) {
					 PicPopWindow.dismiss();
		        } else {
		        	 PicPopWindow.showAtLocation(((ViewGroup)CameraActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0,
		              0);
		        }
			}
		});
	}

	private void tackPic() {
		try {
			// On a failed capture the camera is released, and the message's OK button clears
			// content and runs initPreview again to build a fresh camera view.
			cameraHolder.takenPicture();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (cameraHolder != null) {
					cameraHolder.stopPreview();
				}
				cameraHolder = null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			new MessageDialog(this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							content.removeAllViews();
							content = (FrameLayout) findViewById(R.id.content);
							initPreview();
						}
					},
					"温馨提示",
					"相机异常，系统自动重启相机，如果再次拍照失败，请重启手机",
					"确定", "", 0).show();
		}
	}
	
	/**
	 * Builds the slot-7 help popup once; it opens from pic_1 or automatically in set when page 6
	 * has no photo and flag "e" is "0".
	 */
	private void showPicturePopupWindow() {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater pic_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pic_layout = pic_inflater.inflate(
                R.layout.zzck_chassis_popup, null);
        popiv=(ImageView) pic_layout.findViewById(R.id.pop_iv);
        popup_cancle=(Button) pic_layout.findViewById(R.id.popup_cancle);
        // Closing stores flag "e", so page 6 no longer opens this popup by itself.
        popup_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picPopupFlag = String.valueOf(1);
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"e", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				PicPopWindow.dismiss();
			}
		});

        PicPopWindow = new PopupWindow(pic_layout);

    	PicPopWindow.setFocusable(true);                  
        
        // Both sides come from screenHeight, so the shape is fixed; a screen height of 720 gives
        // 1087 wide by 576 high after the int casts.
        int height = (int) (screenHeight * 0.8);
        int width = (int) (screenHeight * 1.51);

        PicPopWindow.setWidth(width);
        PicPopWindow.setHeight(height);
    }
	
	/**
	 * Builds the first-visit guide popup; its close button stores flag "a" and then opens guide
	 * dialog one, so the two guides follow each other.
	 */
	private void showppw() {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater pic_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pic_layout = pic_inflater.inflate(
                R.layout.zzck_chassis_ppw, null);
        popiv_1=(ImageView) pic_layout.findViewById(R.id.pop_iv);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_pic_2, popiv_1);	
        // popup_cancle now refers to this popup's button; the first popup keeps the listener
        // already attached to its own button.
        popup_cancle=(Button) pic_layout.findViewById(R.id.popup_cancle);
        popup_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ppw.dismiss();
				ppwShownFlag = String.valueOf(1);
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"a", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showguideDialog(CameraActivity.this,1);
			}
		});

        ppw = new PopupWindow(pic_layout);

        ppw.setFocusable(true);                  
        
        int height = (int) (screenHeight * 0.8);
        int width = (int) (screenHeight * 1.51);

        ppw.setWidth(width);
        ppw.setHeight(height);
    }
	
	/**
	 * 选择图片
	 */
	public void showPictures(int requestCode) {
		
		// ACTION_PICK on the external images store; the chosen item's URI returns in
		// onActivityResult.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 this.startActivityForResult(intentFromGallery, requestCode);
	}

	public RequestVO sendP17Data() {
		RequestVO request = new RequestVO();
		request.setFunctionName("backp17");
		BackP17VO backP17 = new BackP17VO();
		backP17.setCaseNo(returnNewTask.getCaseNo());
		backP17.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		// The backp17 request carries the case and serial numbers, ifConnect "2" and an empty
		// messageId.
		backP17.setIfConnect("2");
		backP17.setMessageId("");
		request.setSendData(backP17);
		return request;
	}

	// 回复P17
	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		// 10000 is the cancel reply: variables = 3 lets onRestart show the success dialog again,
		// and OK finishes with result 2. Any other code except 404, which the collection
		// follow-ups use, gets a generic error dialog.
		super.onResultStr(reqestCode, resultStr);
		if (reqestCode == 10000) {
			variables=3;
			dialog = new MessageDialog(this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {
						@Override
						public void onSubmitOnClick() {

							setResultF(2);
						}
					}, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。", "确定", "",
					0);
			dialog.show();

		} else if(reqestCode != 404){
			new MessageDialog(this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {
						@Override
						public void onSubmitOnClick() {
						}
					}, "温馨提示",
					this.getResources().getString(R.string.httpErrorInfo),
					"确定", "取消", 0).show();
		}
		// Code 1010 (TakePhoto) has also passed through the error branch above before it is logged
		// here.
		if (reqestCode == 1010) {
			LogUtil.i("手机拍照接口调用", "整个过程失败");
		}
	}

	@Override
	public void onFailure(int requestCode, String resultStr) {
		// For a failed cancel, the left button starts a phone call, the centre button finishes
		// with result 3 and the right button does nothing.
		if (requestCode == 10000) {
			new ItemDialog(this, new ItemDialog.DialogOnItemOnClick() {
				@Override
				public void onItemOnClick(View view) {
					// 拨打客服电话
					if (view.getId() == R.id.leftBtn) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:5550100"));
						startActivity(intent);
					} else if (view.getId() == R.id.centerBtn) {
						// 马上同意取消
						setResultF(3);
					} else if (view.getId() == R.id.rightBtn) {

					}
				}
			}, "温馨提示", resultStr).show();
		} else if (requestCode == 1010) {
			LogUtil.i("手机拍照接口调用", "上传失败");
		} else if (requestCode != 404){
			new MessageDialog(this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {

						}
					}, "温馨提示", resultStr, "确定", "取消", 0)
					.show();
		}
	}

	public void setResultF(int resultCode) {
		// Shared finish path: releases the camera, hands resultCode to the caller and closes.
		if (cameraHolder != null) {
			cameraHolder.stopPreview();
		}
		cameraHolder = null;
		setResult(resultCode);
		System.gc();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only the gallery pick started by showPictures uses code 8; a cancelled pick is ignored.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			try {
				// Set here because the import path skips onPictureData, which otherwise derives
				// picType; the current page decides the slot.
				picType = String.valueOf(viewPager.getCurrentItem() + 1);
				ContentResolver resolver = getContentResolver();
				// DATA gives the file path and DATE_TAKEN the capture time in milliseconds; only
				// the first row is read.
				Cursor cursor = resolver.query(intent.getData(), null, null, null,null);
				if (cursor.moveToFirst()) {
					String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Long pTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					Date photoTm = new Date(pTime);
					saveImportImg(photoPath,photoTm);
					LogUtil.i(TAG, "photoPath=" + photoPath);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks an imported photo's time and hands it to ZipPicture with locat 1; filePath is set
	 * first so saveImage records the import as the original path.
	 */
	@SuppressWarnings("deprecation")
	public void saveImportImg(String photoPath,Date photoTm) {
		filePath = photoPath;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String date ="";
        try {
            ExifInterface exif = new ExifInterface(filePath); 
            date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (date != null && !"".equals(date)) {
                
				Date dateTime = sdf.parse(date);
			}
        }catch (Exception e) {
           e.printStackTrace();
        }
        // The time checked below is the DATE_TAKEN value from MediaStore.
        Date dateTime = photoTm;
		// An empty report time skips the time check completely.
		if("".equals(returnNewTask.getRptTime())){
			startProgressDialog("正在压缩图片，请稍后...");
			new Thread(new ZipPicture(photoPath, 1)).start();
		}else{
			// When getRptTm cannot parse the report time, the photo is compared with now against
			// difTime + 30 minutes.
			if(this.getRptTm()==null){
				LogUtil.i("1111",compDate(dateTime, new Date(System.currentTimeMillis()))+"-----------------");
				if(Math.abs(compDate(dateTime, new Date()))>=difTime+30){
					new MessageDialog(CameraActivity.this, R.style.dialog, 
					new MessageDialog.SubmitOnClick() {
						@Override
						public void onSubmitOnClick() {
						}
					},"温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定", "", 0).show();	
					return;
				}
			}else{
				LogUtil.i("1111",compDate(dateTime, this.getRptTm())+"-----------------");
				// Example: report 10:00 and photo 10:29 gives 29 and passes; photo 10:30 gives 30,
				// which reaches difTime, so the import is refused with a message.
				if(Math.abs(compDate(dateTime, this.getRptTm()))>=difTime){
					new MessageDialog(CameraActivity.this, R.style.dialog, 
					new MessageDialog.SubmitOnClick() {
						@Override
						public void onSubmitOnClick() {
						}
					},"温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定", "", 0).show();	
					return;
				}
			}
			startProgressDialog("正在压缩图片，请稍后...");
			new Thread(new ZipPicture(filePath, 1)).start();
		}
	}
	
	/**
	 * Returns the signed gap date2 minus date1 in whole minutes, truncated toward zero. Example: 1
	 * day, 1 hour and 45 minutes later gives (1*24+1)*60+45 = 1545; 90 seconds earlier gives -1.
	 * Callers take Math.abs, so photos before and after the reference time are treated alike.
	 */
	public long compDate(Date date1, Date date2){
		long diff = date2.getTime() - date1.getTime();
		long days = diff / (24 * 60 * 60 * 1000); 
		long hours = (diff - days*(24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		long minutes = (diff - days*(24 * 60 * 60 * 1000) - hours*(60 * 60 * 1000)) / (60 * 1000);
		return (days*24+hours)*60+minutes;
	}
	
	@SuppressLint("SimpleDateFormat") public Date getRptTm(){
		// Report times must be "yyyy-MM-dd HH:mm:ss"; a ParseException is logged and null is
		// returned, which saveImportImg treats as "compare with now".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date rptTime =null;
        try {
            rptTime = format.parse(returnNewTask.getRptTime());
        } catch (ParseException e) {
                e.printStackTrace();
        }
        return rptTime;
	}
	/**
	 * 0-based page index from the last shutter press, reset to 0 in initData and read by
	 * onPictureData, rotatePic's callers and mHandler.
	 */
	private int pictype = 0;

	@Override
	public void onPictureData(byte[] data, int dataType) {

		File file = null;
		// The photo is written only when external storage exists, named by getPicName from the
		// task and picType under the image temp directory.
		if (SDCardUtil.isSdcardExists()) {
			FileOutputStream outStream = null;
			picType = String.valueOf(pictype + 1);
			String fileName = fileUtils.getPicName(returnNewTask, picType);
			LogUtil.i("fileName", fileName);
			try {
				// file is assigned before the stream opens, so a write failure still passes this
				// path on to the rotation step.
				file = new File(new FileUtils().getImageTempPath(), fileName);
				outStream = new FileOutputStream(file);
				outStream.write(data);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		LogUtil.i(TAG, "照片旋转前");
		// A null file means no storage was available, so the flow stops before rotation.
		if (file == null) { // 存储卡未挂载时照片无处保存
			new MessageDialog(CameraActivity.this, R.style.dialog, null, "温馨提示", "当前内存卡不可用，不能进行拍照", "确定", "", 0).show();
			return;
		}
		filePath = file.getAbsolutePath();
		
		if (rotateDialog != null) {
			rotateDialog.show();
		}
		// The photo is turned on this thread while the rotate dialog shows; the turned path is
		// passed through mHandler to the compression step.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = rotatePic(CameraActivity.this.filePath);
				msg.what = 12;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onMsg(int msgId, String msg) {

	}

	@Override
	public void onVideoData(byte[] data, int dataType) {
	}
	
	/**
	 * 图片旋转
	 * 
	 * @param filePath
	 * @return 旋转后的图片路径，未旋转时为原路径
	 */
	public String rotatePic(String filePath) {
		// Returns the path of the turned copy or, when no turn is applied or it fails, the path
		// passed in.
		EstarImage estar = new EstarImage();
		String outPath = filePath + "_outtemp.jpg";
		String strPath = filePath;
		try {
			int jiaodu = ImageViewUtil.readPictureDegree(filePath);
			int roud = 0;
			// The EXIF degree jiaodu is mapped to a turn roud: 90 becomes 270, 270 becomes 90 and
			// 180 stays 180.
			if (jiaodu == 90) {
				roud = 270;
			} else if (jiaodu == 270) {
				roud = 90;
			} else if (jiaodu == 180) {
				roud = 180;
			}
			
			LogUtil.i("1111","y="+y);
			// In landscape, the readings saved at the shutter press override EXIF. The thresholds
			// are in m/s² against gravity of about 9.8: _y above 6 or below -6 gives a 90 or 270
			// degree case, with the turn direction swapped when cameraPosition is 1, and otherwise
			// _x below -5 gives 180.
			if(orientation==1){
				if(_y > 6.0f){
				if(cameraHolder.cameraPosition==1){
					roud = 90;
				}else{
					roud = 270;
				}
					jiaodu=90;
				}else if(_y < -6.0f){
				if(cameraHolder.cameraPosition==1){
					roud = 270;
				}else{
					roud = 90;
				}
					jiaodu=270;
				}else if(_x<-5.0f){
				  	jiaodu = 180;
					roud = 180;
				}
			}else{
				// In portrait with _y between -3 and 3, an EXIF degree of 0 becomes a 90 degree
				// turn, and 90 becomes 0, which skips the turn.
				if(_y>-3&&_y<3){ 
					if(jiaodu==0){
						roud = 90;
						jiaodu= 90;
						}else if(jiaodu==90){
							jiaodu= 0;
					}
				}
			}
			// A degree of 0 or -1 means no turn; RotateJpegFile uses two scratch files, which are
			// deleted only when it returns 1, and only then does the output path replace the
			// input.
			if (jiaodu != -1 && jiaodu != 0) {
				int res = estar.RotateJpegFile(strPath, outPath, roud, strPath
						+ "_temp1.jpg", strPath + "_temp2.jpg");
				if (res == 1) {
					new File(strPath + "_temp1.jpg").delete();
					new File(strPath + "_temp2.jpg").delete();
					strPath = outPath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strPath;
	}

	/**
	 * 图片缩放
	 * 
	 * @param file
	 *            图片文件
	 * @param locat
	 *            位置
	 */
	@SuppressWarnings("unused")
	public String zipPicture(File file, int locat) {

		// locat 1 (import) names the scaled file with getPicName, so imports get the task-based
		// name; locat 0 keeps the rotated file's own name.
		FileUtils fu = new FileUtils();
		String zipImagePath = null;
		if (locat == 1) {
			String fileName = fileUtils.getPicName(returnNewTask, picType);
			zipImagePath = fu.getImageDataZipPath() + fileName;
		} else {
			zipImagePath = fu.getImageDataZipPath() + file.getName();
		}
        EstarImage estar = new EstarImage();
		displayBriefMemory("压缩图片前");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the pixel size without loading the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int picWidth = options.outWidth;
		int picHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		final int maxsize = 1200;
		int code =-2;
		try {
	            // The longer side is scaled to 1200 with the aspect kept, by integer division:
	            // 4000x3000 gives 1200x900 and 3000x4000 gives 900x1200, both at quality 85. If
	            // the bounds decode fails, both sides are 0, the else branch divides by zero and
	            // the catch leaves code at -2.
	            if (picWidth > picHeight) {
	            	int newWidth = maxsize;
	    			int newHeight = picHeight*maxsize/picWidth;
	            	code = estar.CompressPictureByResolution2(file.getAbsolutePath(), zipImagePath, newWidth, newHeight, 85, 0);
	            	} else {
	            		int newWidth = picWidth*maxsize/picHeight;
	    				int newHeight = maxsize;
	    				code = estar.CompressPictureByResolution2(file.getAbsolutePath(), zipImagePath, newWidth, newHeight, 85, 0);
	            	}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		displayBriefMemory("压缩图片后");
		// 压缩失败时使用原图
		if (!new File(zipImagePath).exists()) {
			zipImagePath = file.getAbsolutePath();
		}
		//加水印
		displayBriefMemory("添加水印前");
		// The watermark is applied to whichever file zipImagePath now names, which is the source
		// file when no scaled file was written.
		ImageCanvas canvas = new ImageCanvas(CameraActivity.this);
		canvas.watermarkBitmap(zipImagePath, "", 22, "11", "",
				"", DateUtils.getDateSerial(), returnNewTask.getMobile(),
				picType, locat);
		// The TakePhoto report under code 1010 is sent before the outcome is known; its replies
		// are only logged.
		sendData(installRequestVO(returnNewTask.getCaseNo(), picType,
					returnNewTask.getTaskSerialNo()),
					"正在加载数据，请稍后...", 1010, ReturnNewTaskVO.class, false);
		// Returns "0" when code is 0 or no file is present, and mHandler then skips the refresh;
		// otherwise the picture row is saved and its path returned.
		if(code ==0){
			zipImagePath = "0";
		}else{
			displayBriefMemory("添加水印后");
			if(new File(zipImagePath).exists()){
				// 输出图片缩放之后的路径
				saveImage(file, zipImagePath, locat);
			}else{
				zipImagePath = "0";
			}
		}
		return zipImagePath;
	}
	

	/**
	 * TakePhoto request carrying only the case number, slot and task serial number.
	 */
	private RequestVO installRequestVO(String caseNo, String picType, String taskSerialNo) {
		RequestVO request = new RequestVO();
		TakePhoneVO takePhoneVO = new TakePhoneVO();
		takePhoneVO.setCaseNo(caseNo);
		takePhoneVO.setPicType(picType);
		takePhoneVO.setTaskSerialNo(taskSerialNo);
		request.setSendData(takePhoneVO);
		request.setFunctionName("TakePhoto");
		return request;
	}

	/*
	 * 每拍一张图片，就保存到本地的缓存路径中,同时对数据进行缓存处理
	 * file 原图片文件路径
	 * zipPath 缩放之后的图片路径
	 * locat 位置 0为拍照 1为导入
	 */
	public void saveImage(File file,String zipPath,int locat) {
		if (returnNewTask == null) {
			returnNewTask = new ReturnNewTaskVO();
		}
		String fileName;
		if(locat == 1){
			fileName = new File(zipPath).getName().replace("_outtemp.jpg", "");
		}else{
			fileName = file.getName().replaceAll("_outtemp.jpg", "");
		}
		SavePicVO savePicVO = new SavePicVO();
		savePicVO.setCaseNo(returnNewTask.getCaseNo());
		savePicVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		savePicVO.setTaskStatus(returnNewTask.getTaskStatus());
		savePicVO.setTaskType("1");
		savePicVO.setPhoneTime(DateUtils.getDateSerial());
		savePicVO.setPicType(picType);
		// 保存至本地原图的地址
		savePicVO.setPicPath(filePath);
		// 保存至本地缩放图的地址
		savePicVO.setZipPath(zipPath);
		savePicVO.setPicName(fileName);
		// Latitude and longitude come from the static fields on EstarApplication when the row is
		// saved.
		savePicVO.setLatiude(EstarApplication.latitude);
		savePicVO.setLongitude(EstarApplication.longitude);
		savePicVO.setMobile(returnNewTask.getMobile());
		savePicVO.setObjectName(returnNewTask.getObjectName());
		savePicVO.setOptType("1");
		db.addImage(savePicVO, picType);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Each page change runs set, which updates the buttons, the dots, the prompt and the
	 * slot-specific popups.
	 */
	@Override
	public void onPageSelected(int position) {
		set(position);
	}
	
	/**
	 * Shows reshoot or shutter according to whether slot position + 1 already has a picture in the
	 * database, then refreshes the dots and the prompt text.
	 */
	private  void set(int position){
		displayBriefMemory("滑动后");
		String picType = String.valueOf(position + 1);
		if(db.isExistsPic(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), picType, "1")){
			graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			havepic = true;
			LogUtil.i("判断是否有图片","有");
		}else{
			havepic = false;
			content.setVisibility(View.VISIBLE);
			graphBtn.setVisibility(View.VISIBLE);
			rephotograph.setVisibility(View.GONE);
			LogUtil.i("判断是否有图片","没有");
		}
		
		changePager(db.queryAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"), position);
		hintTitle.setText(prompt_text[position]);
		switch (position) {
		case 0:
			pic_1.setVisibility(View.GONE);
			break;
		// Reaching page 1 opens guide dialog two unless flag "c" marks it as seen.
		case 1:
			pic_1.setVisibility(View.GONE);
			showguideDialog(this,2);
			break;
		case 2:
			pic_1.setVisibility(View.GONE);
			break;
		case 3:
			pic_1.setVisibility(View.GONE);
			break;
		case 4:
			pic_1.setVisibility(View.GONE);
			break;
		case 5:
			pic_1.setVisibility(View.GONE);
			break;
		case 6:
			// Page 6 shows pic_1 only when slot 7 has no stored path, and also opens the help
			// popup by itself while flag "e" is "0".
			String picpath = db.queryPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "7", "1");
			LogUtil.i("picpath", picpath+"abc");
			if(picpath!=null&&!"".equals(picpath)){
				pic_1.setVisibility(View.GONE);
			}else{
				pic_1.setVisibility(View.VISIBLE);
				if(picPopupFlag.equals(String.valueOf(0))){
					PicPopWindow.showAtLocation(((ViewGroup)CameraActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0,
			              0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Whatever action it receives, it stops the preview and finishes the activity; the action is
	 * stored but never tested.
	 */
	public class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (cameraHolder != null) {
				cameraHolder.stopPreview();
			}
			System.gc();
			CameraActivity.this.finish();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onSuccess(int requestCode, DataVO resultVO) {
		super.onSuccess(requestCode, resultVO);
		// 1001 is the SaveTask reply: it starts the collection post, sets variables = 2 for
		// onRestart, and marks the case with "g" = "2". If storing fails, "g" is written again
		// alone. The dialog's OK opens UploadPicturesActivity with the task and the slot count and
		// finishes with result 1.
		if(requestCode==1001){
			String requestType = "CZN";
			String content = getContentStr();
			LogUtil.f("DataCollection", "发送信息采集数据" + content);
			// 尝试调用信息采集
			new CollUserAction().execute(getEnvironment(), requestType, content);

			variables=2;
			try {
				spu.addAttribute(returnNewTask.getCaseNo()+"g", "2");
				spu.addAttribute("pics_lenth", String.valueOf(pics.length));
			} catch (Exception e) {

				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"g", "2");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			messageDialog1 = new MessageDialog(this, R.style.dialog, new MessageDialog.SubmitOnClick() {
				@Override
				public void onSubmitOnClick() {
					
					Intent intent1 = new Intent(CameraActivity.this, UploadPicturesActivity.class);
					intent1.putExtra("returnNewTask", returnNewTask);
					intent1.putExtra("countpic",pics.length);
					startActivity(intent1);
					setResult(1);
					finish();
				}
			}, "温馨提示", ResoursUtil.getString(this, R.string.submit_ok), "确定", "取消", 0);
			messageDialog1.show();
		}
		if(requestCode==1010){
			LogUtil.i("手机拍照接口调用", "成功");
		}
	}

	// 得到相应字符串信息
	private String getContentStr() {
		// A null reportno is filled from the global "reportno" preference; the fields are joined
		// with " || " and end with " ||".
		Content content = new Content();
		if (reportno == null) {
			// 此数据保存至SharedPreferences中
			SharedPreferencesUtil spf = new SharedPreferencesUtil(this);
			reportno = spf.getAttribute("reportno", "");
		}
		content.setBranchCode(reportno);
		LogUtil.i("content", "reportno =" + content.getBranchCode());
		String contentStr = content.getDate() + " || " + content.getMark() + " || " + content.getCategory()
				+ " || " + content.getSubcategory() + " || " + content.getUserCode() + " || "
				+ content.getBranchCode() + " || " + content.getCompanyCode() + " || " + content.getExpand()
				+ " ||";
		LogUtil.i("content", contentStr);
		return contentStr;
	}

	/**
	 * Maps the configured server address to an environment label; an address that matches none of
	 * the three keeps the previous value, null at first.
	 */
	private String getEnvironment() {
		// 获取链接地址获取环境
		String address = AndroidHttpServer.getHttpUrl("httpUrl");
		String ft = "http://203.0.113.10/claim/mobileServlet";
		String sit = "http://203.0.113.20/claim/mobileServlet";
		String product = "http://survey.example/claim/mobileServlet";
		if (address != null && !"".equals(address)) {
			if (address.equals(ft)) {
				environment = "SIT";
			} else if (address.equals(sit)) {
				environment = "SIT";
			} else if (address.equals(product)) {
				environment = "PRODUCT";
			}
		}
		return environment;
	}

	/**
	 * Posts the collection record off the main thread, then reports the outcome through a "common"
	 * request.
	 */
	class CollUserAction extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			AndroidHttpServer httpServer = new AndroidHttpServer(getApplicationContext());
			// Only params[1] (request type) and params[2] (content) are read, so callers must
			// keep that argument order.
			return AndroidHttpServer.MyPost(CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A "200" result sends flag 1 with the returned data, and any other result sends flag
			// 0; a null response sends flag 0 with a fixed failure text, and a JSON parse error
			// sends nothing. All use code 404, so no dialog appears.
			if (result != null) {
				try {
					JSONObject jobj = new JSONObject(result);
					if ("200".equals(jobj.getString("result"))) {
						// 调接口
						String flag = String.valueOf(1);
						sendData(installCommon(flag, CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), jobj.get("data")+""), "", 404,
								ReturnNewTaskVO.class, false);
						LogUtil.i("collect", "发送成功，链接+" + CollectUrl.getCollectUrl(CollectUrl.getEnvironment()) + result);
					} else {
							// 调接口
							String flag = String.valueOf(0);
							sendData(installCommon(flag,CollectUrl.getCollectUrl(CollectUrl.getEnvironment()),jobj.get("data")+""),
									"", 404,ReturnNewTaskVO.class, false);
							LogUtil.i("collect", "发送成功，链接+" + CollectUrl.getCollectUrl(CollectUrl.getEnvironment()) + result);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 调接口
				String flag = String.valueOf(0);
				sendData(installCommon(flag, CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), "请求失败"), "",
						404, ReturnNewTaskVO.class,
						false);
				LogUtil.i("collect", "发送成功，链接+" + CollectUrl.getCollectUrl(CollectUrl.getEnvironment()) + result);
			}
		}
	}

	/**
	 * type is always "1", so operationType is always "B6"; flag and the two parameters record the
	 * collection outcome.
	 */
	public RequestVO installCommon(String flag, String param1, String param2) {
		String type = String.valueOf(1);
		String operationType = "";
		if (type == String.valueOf(1) || "1".equals(type)) {
			operationType = "B6";
		}
		RequestVO request = new RequestVO();
		CommonVO com = new CommonVO();
		com.setCaseNo(returnNewTask.getCaseNo());
		com.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		com.setType(type);
		com.setOperationType(operationType);
		com.setFlag(flag);
		com.setParam1(param1);
		com.setParam2(param2);
		request.setSendData(com);
		request.setFunctionName("common");
		return request;
	}

	/**
	 * The background step only passes the flag through; onPostExecute hides ppw if it is showing,
	 * otherwise shows it for flag "0" unless the activity is finishing.
	 */
	class showDlage extends AsyncTask< String, String, String>{

		@Override
		protected String doInBackground(String... ppwshowFlag) {
			return ppwshowFlag[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (ppw.isShowing()) {
				 ppw.dismiss();
	        } else if(result.equals(String.valueOf(0))&&!CameraActivity.this.isFinishing()){
		        	 ppw.showAtLocation(((ViewGroup)CameraActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0,
		              0);
		        }
		}
		
	}

	/**
	 * 重力传感器
	 */
	SensorEventListener sensorListener = new SensorEventListener() {
		// Only the x and y components are kept, for the shutter snapshot.
		@Override
	    public void onSensorChanged(SensorEvent se) {
	    	x=se.values[0];
	    	y=se.values[1];
	    	float z=se.values[2];
	    }
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 未拍照片时切换引导弹窗的显示
	 */
	private Runnable mRunnable = new Runnable() {
		// Hides ppw if it is showing, otherwise shows it only while the task has no stored
		// picture.
		@Override
		public void run() {
			int picNo = db.picNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1");
			if (ppw.isShowing()) {
				ppw.dismiss();
			} else if (picNo < 1) {
				ppw.showAtLocation(((ViewGroup)CameraActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0,
						0);
			}
		}
	};
	
	/**
	 * 压缩图片
	 */
	public class ZipPicture implements Runnable {
		/**
		 * Runs zipPicture on a worker thread and posts its result, a path or "0", to mHandler as
		 * message 10.
		 */
		private String filePath;
		private int locat;

		public ZipPicture(String filePath,int locat) {
			this.filePath = filePath;
			this.locat = locat;
		}

		@Override
		public void run() {
			String zipImgPicPath = zipPicture(new File(filePath), locat);
			Message msg = new Message();
			msg.what = 10;
			msg.obj = zipImgPicPath;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread with the activity, so both worker results are handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 当文件被执行缩放之后，执行该方法
			if (msg.what == 10) {
				// Message 10 ends compression; after a "0" result only the progress dialog and the
				// shutter's clickability are restored.
				stopProgressDialog();
				if(pictype==6){
					graphBtn.setVisibility(View.GONE);
					rephotograph.setVisibility(View.VISIBLE);
				}
				if (!"0".equals(msg.obj)) {
					madapter.notifyDataSetChanged();
					changePager(db.queryAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"),current);
					int picNo = db.picNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"1");
					// Moves to the next page unless all seven are stored. On the last page that
					// move changes nothing and fires no onPageSelected, so set is called directly
					// to refresh the buttons.
					if(picNo < 7) viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);;
					if(viewPager.getCurrentItem()==pics.length-1){
						set(viewPager.getCurrentItem());
					}
					// With all seven stored, it switches to reshoot mode and offers the submit
					// dialog.
					if(picNo == 7){
						graphBtn.setVisibility(View.GONE);
						rephotograph.setVisibility(View.VISIBLE);
						showsubmitDialog(CameraActivity.this);
						submitPibtn.setVisibility(View.VISIBLE);
					}else{
						submitPibtn.setVisibility(View.GONE);
					}
				}
				// Reopens the shutter that message 12 disabled while compression ran.
				graphBtn.setClickable(true);
			} else if (msg.what == 12) {
				// Message 12 carries the rotated path: the rotate dialog closes, compression
				// starts with locat 0, and the shutter stays unclickable until message 10.
				if (rotateDialog != null&&rotateDialog.isShowing()) {
					rotateDialog.dismiss();
				}
				final String filePath = (String) msg.obj;
				startProgressDialog("正在压缩图片，请稍后...");
				BaseActivity.displayBriefMemory("保存照片前");
				new Thread(new ZipPicture(filePath, 0)).start();
				graphBtn.setClickable(false);
			}
		}
	};
}
