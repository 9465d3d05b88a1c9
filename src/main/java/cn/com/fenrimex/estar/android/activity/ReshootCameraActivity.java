/*
 * Runs a full-screen camera screen for retaking the extra photos a task asks for, with one
 * ViewPager page per requested picture type, and then submits the task. onCreate fills the
 * parallel arrays pics, prompt_text and picTypes from the intent's task status, clears earlier
 * retake rows for those types and starts the preview after a short delay. A shutter press leads to
 * onPictureData, which saves the raw JPEG and rotates it on a worker thread, then hands it to
 * mHandler as message 12. ZipPicture then compresses, watermarks and stores the photo and comes
 * back as message 10, which refreshes the dots and moves to the next page. Gallery imports take
 * the same compression path after a time-window check, and server replies to submit and cancel
 * arrive in onSuccess, onResultStr and onFailure, keyed by request code.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.adapter.ReshootCameraAdapter;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.CollectUrl;
import cn.com.fenrimex.estar.android.bean.CommonVO;
import cn.com.fenrimex.estar.android.bean.Content;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVOOList;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.bean.SaveTaskVO;
import cn.com.fenrimex.estar.android.bean.TakePhoneVO;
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
import cn.com.fenrimex.estar.view.ItemDialog.DialogOnItemOnClick;
import cn.com.fenrimex.estar.view.MessageDialog;
import cn.com.fenrimex.estar.view.MessageDialog.CancelOnClick;
import cn.com.fenrimex.estar.view.MessageDialog.SubmitOnClick;
import cn.com.fenrimex.estar.view.RotateImageDialog;

import com.fenrimex.cmp.R;
import com.estarimage.EstarImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the CameraHolder callback for captured frames and as the ViewPager page listener; the
 * animation callbacks have empty bodies.
 */
public class ReshootCameraActivity extends BaseActivity implements CameraHolder.VideoCallBack, AnimationListener,OnPageChangeListener {

	private CameraHolder cameraHolder;
	
	private FrameLayout content;
	
	public Button graphBtn ;

	private Button lampBtn ;

	private Button backBtn;
	 
	public LinearLayout rephotograph;
	
	private ReshootCameraAdapter madapter;
	
	private FileUtils fileUtils;

	private LinearLayout submitPibtn;

	private ViewPager viewPager;

	private ImageView[] dots;

	private ReturnNewTaskVO returnNewTask ;

	private NewDBhelp db;

	private ImageView autoCarme;

	private Animation myAnimationScale;

	private TextView hintTitle;

	private LinearLayout cancelClaim;

	private MessageDialog mydialog;

	/**
	 * Set to 1 by the cancel button and back to 0 when that dialog is declined, to 3 when
	 * cancelling succeeds and to 2 after a successful submit.
	 */
	private int variables = 0;

	private String reportno="";

	private MessageDialog messageDialog1;

	private MessageDialog dialog;

	
	private String TAG = ReshootCameraActivity.class.getSimpleName();

	private boolean carmBoolean = false;

	/**
	 * True when the page shown already has a stored photo; set by set(), by initviewPager and by
	 * the shutter on the last page.
	 */
	private boolean havepic=false;

	/**
	 * Latest accelerometer x and y, overwritten by sensorListener on every event.
	 */
	private float y = 0;

	private float x = 0;

	/**
	 * Page index whose dot is disabled in changePager; the retake button deletes the picture
	 * stored for picTypes[current].
	 */
	private int current = 0;

	private LinearLayout ll;

	/**
	 * 1 when the configuration was not portrait at the last shutter press, otherwise 0; rotatePic
	 * reads it together with _x and _y.
	 */
	private int orientation;

	/**
	 * _x and _y are copies of x and y taken at the shutter press, so the rotation follows how the
	 * phone was held at that moment.
	 */
	private float _x;

	private float _y;

	/**相机影响处理*/
	private RotateImageDialog rotateDialog;
	SharedPreferencesUtil spu;
	private int screenWidth;
	private PopupWindow PicPopWindow;
	private ImageView popiv;
	private Button popup_cancle;
	private int screenHeight;
	private ImageView popiv_1;
	private ImageButton pic_1s; //底盘照片
	private PopupWindow ppw;
	
	/**
	 * Type string of the photo being processed, set for each capture or import and read later by
	 * zipPicture and saveImage on worker threads.
	 */
	private String picType;
	/**
	 * Allowed gap in minutes between an imported photo's time and the report time; when the report
	 * time cannot be parsed, 30 more minutes are allowed against the current time.
	 */
	private long difTime=30;
	/**
	 * Hint drawables indexed by picture type minus one, so types 1 to 7 map to entries 0 to 6.
	 */
	public int[] pi={R.drawable.zzck_prompt_pic_1,R.drawable.zzck_prompt_pic_2,R.drawable.zzck_transparent,
			R.drawable.zzck_transparent,R.drawable.zzck_prompt_pic_5,R.drawable.zzck_prompt_pic_6,
			R.drawable.zzck_prompt_pic_7};
	
	private ReturnTaskStatus returnTask1;
	private ArrayList<ReturnNewTaskVOOList> bp=new ArrayList<ReturnNewTaskVOOList>();
	public int[] new_pics=new int[]{};
	public String [] promp=new String[]{ //汽车拍照提示语
			"全车照片左前方(含清晰车牌号)",
			"全车照片右后方(含清晰车牌号)",
			"碰撞物体(请拍摄现场碰撞物)",
			"拍摄包含完整的损失部位",
			"驾驶证（可用身份证替代）",
			"行驶证（如临时牌照请拍摄反面）",
			"车架号（尽量拍摄清晰）"};
	/**
	 * pics, prompt_text and picTypes are filled in onCreate with one entry per requested item;
	 * index i belongs to page i of the ViewPager.
	 */
	public int[] pics;
	public String[] prompt_text = new String[] {};
	/**
	 * Page index taken at the shutter press; onPictureData saves under picTypes[pictype] and
	 * mHandler compares it with the last page.
	 */
	private int pictype;
	public String[] picTypes = new String[]{};
	private   String unusedPathA;
	private   String unusedPathB;
	private   String unusedPathC;
	private   String unusedPathD;
	/**传感器对象*/  
    private SensorManager sm=null;  
    //获取传感器类型  
    private Sensor sensor=null;  
    private GlobalProgressDialog preCameraProgress;
    private String environment;
	private String popupCancelFlag;
	
	/** 是否需要显示提交Dialog*/
	private boolean bl_submitDialog = true;
	/** submitDialog是否已经显示*/
	private boolean is_submitDialog_show = false;

    /**
     * Stores only the x and y readings; it is registered in onResume and unregistered in
     * onDestroy.
     */
    SensorEventListener sensorListener=new SensorEventListener(){  
        public void onSensorChanged(SensorEvent se) {  
            //获取三个方向值  
            x=se.values[0];  
            y=se.values[1];  
            float z=se.values[2];  
        }  
        public void onAccuracyChanged(Sensor sensor, int accuracy) {  
        }  
    };  
	 @Override  
	  protected void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.zzck_activity_reshootcamera);
	  LogUtil.i(TAG, "start");
	  initView();
	  initData();
	  initOnClick();
	  // All three arrays are sized from the requested list and filled in the same order, so a
	  // page's hint image, prompt and type all share its index.
	  pics=new int[returnTask1.getSupplyInfo().size()];
	  prompt_text=new String[returnTask1.getSupplyInfo().size()];
	  picTypes=new String[returnTask1.getSupplyInfo().size()];
	  for (int i = 0; i < returnTask1.getSupplyInfo().size(); i++) {
		    String pictypes=returnTask1.getSupplyInfo().get(i).getPicType();
		    System.out.println(returnTask1.getSupplyInfo().get(i).getPicType());   
		    System.out.println(returnTask1.getSupplyInfo().get(i).getPicName());
		    System.out.println(pictypes);
			// The type must parse as an integer from 1 to 7 because pi has seven entries; type 3,
			// for example, picks pi[2], and a value outside that range throws here.
			pics[i]= pi[Integer.parseInt(returnTask1.getSupplyInfo().get(i).getPicType())-1];
			prompt_text[i]=returnTask1.getSupplyInfo().get(i).getPicName();
			this.picTypes[i]=returnTask1.getSupplyInfo().get(i).getPicType();
			// Removes retake rows already stored for this task, case and type, so each visit
			// starts with none of the requested types taken.
			this.db.deletReshootImage(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),picTypes[i]);
	  }
	  LogUtil.i(TAG, "end");
	  EstarApplication myApp = (EstarApplication) getApplication();
	  myApp.initLocal();
	  sm=(SensorManager)getSystemService(SENSOR_SERVICE);  
      sensor=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
      // The progress dialog stays up until initPreview, run half a second later on the main
      // thread, has added the preview or failed.
      startCameraProgress();
	  new Handler().postDelayed(new Runnable() {  
	        public void run() {  
	        	initPreview();
	        }  
	  }, 500); 
	  // Runs before the delayed initPreview, so the pager, dots and buttons are ready while the
	  // camera is still starting.
	  initviewPager();
	 }

    
     /**
      * Toggles ppw: it dismisses the popup when it is showing, and otherwise shows it centred over
      * the content only while no retake picture with state "1" is stored.
      */
     private Runnable mRunnable=new Runnable(){
    	 public void run() {
    		 int count_reshoot = ReshootCameraActivity.this.db.ReshootpicNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"1");
    		 if (ppw.isShowing()) {
    				ppw.dismiss();
    			} else if(count_reshoot<1){
					ppw.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);	   
    			}
    	 }	 	
     };

     /**
      * Passes its first argument straight through; onPostExecute then dismisses ppw if it is
      * showing, or shows it when the argument is "0" and the activity is not finishing.
      */
     class showDlage extends AsyncTask<String, String, String> {

 		@Override
 		protected String doInBackground(String... params) {
 			return params[0];
 		}

 		@Override
 		protected void onPostExecute(final String result) {
 			if (ppw.isShowing()) {
				ppw.dismiss();
			} else if((result.equals(String.valueOf(0))) && !ReshootCameraActivity.this.isFinishing()){
				ppw.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);			
			}
 		}
 	}
    
     @Override  
     protected void onResume(){
     super.onResume();
     System.out.println("onResume------------------");
     displayBriefMemory("进入拍照界面后");
     // Registers the accelerometer at game rate; its readings feed the orientation snapshot taken
     // at each shutter press.
     if(sm!=null&&sensorListener!=null&&sensorListener!=null){
         sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME); 
     } 
     }
     
	 @Override  
	 protected void onRestart(){
	      super.onRestart();  
	      System.out.println("onRestart------------------");
	      try {
			// variables records which dialog was open: 1 is the cancel confirmation, 2 is submit
			// success and 3 is cancel success. onRestart shows that dialog again. variables is
			// checked first, so only the dialog it names is read.
			if(variables==1 && !mydialog.isShowing()){
				  mydialog.show();
			}else if(variables!=0){
				if(variables==2 && !messageDialog1.isShowing()){
					messageDialog1.show();
					}else if(variables!=0 && variables==3 && (!dialog.isShowing())){
						dialog.show();
					}
			}
		} catch (Exception e) {
		} 
	 } 
	  /**
	   * Looks up the views; rotateDialog is created here and shown while a captured photo is being
	   * turned.
	   */
	  private void initView() {
		  content = (FrameLayout) findViewById(R.id.content_1);
		  lampBtn = (Button) findViewById(R.id.lampbtn_1);
		  graphBtn = (Button) findViewById(R.id.graphbtn_1);
		  rephotograph = (LinearLayout) findViewById(R.id.rephotograph_layout_1);
		  backBtn = (Button) findViewById(R.id.backbtn_1);
		  submitPibtn = (LinearLayout) findViewById(R.id.submitPibtn_1);
		  autoCarme = (ImageView) findViewById(R.id.carmeraAuto_1);
		  myAnimationScale = AnimationUtils.loadAnimation(
                  this, R.anim.zzck_autocamera_start);
		  hintTitle = (TextView) findViewById(R.id.hintTitle_1);
		  cancelClaim = (LinearLayout) findViewById(R.id.cancleClaim_1);
		  rotateDialog = new RotateImageDialog(this);
		  pic_1s = (ImageButton) findViewById(R.id.pic_1s);
	  }
	  private void initviewPager() {
		// Stored retake pictures with state "1" are read once here to colour the dots of pages
		// already done.
		List<SavePicVO> images = db.queryReshootAllPicPath(returnNewTask.getTaskSerialNo(),returnNewTask.getCaseNo(), "1");
		viewPager = (ViewPager) findViewById(R.id.view_pager_1);
		// The adapter gets the same pics and picTypes arrays, so its page count matches the dot
		// count in changePager.
		madapter = new ReshootCameraAdapter(returnNewTask, pics, picTypes, this);
		viewPager.setAdapter(madapter);
		// An index past the last page is taken to mean every type is already photographed: the
		// pager opens on page 0, with the shutter hidden and the retake button shown.
		int currentItem=db.ReshootNoPhotoMin(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), this.picTypes);//取未拍照的类型
		if(currentItem > (pics.length-1)){//如果所有图片都已拍好，则showfinalpic
		    currentItem=0;
		    graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			havepic=true;
		}	
		int cutPageNo=pics.length;//页面上总页数
		viewPager.setCurrentItem(currentItem);
		// currentItem also indexes prompt_text, so it must be a page index from 0 to pics.length-1
		// here.
		hintTitle.setText(prompt_text[currentItem]);
		
		// The listener is registered after setCurrentItem, so the first page choice does not call
		// set().
		viewPager.setOnPageChangeListener(this);
		ll = (LinearLayout) this.findViewById(R.id.ll_1);
		changePager(images, currentItem);
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the sensor and stops the preview before dropping the holder; stopLocal pairs
		// with the initLocal call in onCreate.
		if(sm!=null&&sensorListener!=null){   
		    sm.unregisterListener(sensorListener);   
		}
		if(cameraHolder != null){
			cameraHolder.stopPreview();
		}
    	cameraHolder = null;
    	EstarApplication myApp = (EstarApplication) getApplication();
    	myApp.stopLocal();
	}
	
	/**
	 * Rebuilds the dot row from the first pics.length children of ll, which must be ImageViews.
	 * Each dot starts grey and turns blue when any stored picture has that page's type; with types
	 * {1,5,7} and stored types 5 and 7, dots 1 and 2 are blue. picVOs must not be null.
	 */
	public void changePager(List<SavePicVO> picVOs,int positon) {
		current = positon;
		dots = new ImageView[pics.length];
			for (int i = 0; i < pics.length; i++) {
					dots[i] = (ImageView) ll.getChildAt(i);
					dots[i].setImageResource(R.drawable.zzck_dot);
					dots[i].setEnabled(true);
					dots[i].setTag(i);
					for(int j=0;j< picVOs.size();j++){
						if(picTypes[i].equals(picVOs.get(j).getPicType())){
							dots[i].setImageResource(R.drawable.zzck_blue_dot);
						}
						System.out.println("拍照里面的"+"++++++++++changePager"+picVOs.get(j).getPicType() );
					}
				}
			// A position outside the row leaves every dot enabled.
			if(positon<dots.length && positon>=0){
				dots[positon].setEnabled(false);
			}
			
			int count_image=this.db.ReshootpicNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"); //获得已经拍摄的补拍图片的数量
			// The submit button appears only when the stored count equals the page count exactly.
			if (count_image == pics.length){
				submitPibtn.setVisibility(View.VISIBLE);
			} else {
				submitPibtn.setVisibility(View.GONE);
			}
	}
	
	 /**
     * 显示启动相机的进度框
     */
    public void startCameraProgress(){
    	// The dialog is created once and reused; later calls only show it again.
    	if(preCameraProgress == null){
    		preCameraProgress = GlobalProgressDialog.createDialog(this);
    		preCameraProgress.setMessage("正在启动相机，请稍后...");
    	}
    	
    	preCameraProgress.show();
    }
    
    public void stopCameraProgress(){
    	if(preCameraProgress != null)
    		preCameraProgress.dismiss();
    }
	 
	 /**
	  * Must run before anything that uses db, spu or returnNewTask: it reads both task objects
	  * from the intent extras, which must be present, and builds the helpers.
	  */
	 private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		returnNewTask =  (ReturnNewTaskVO) bundle.getSerializable("returnNewTask");
		reportno = returnNewTask.getReportno();
		returnTask1=  (ReturnTaskStatus) bundle.getSerializable("returnTask1");
			 fileUtils = new FileUtils();
			 db = new NewDBhelp(this);
			 spu = new SharedPreferencesUtil(this);
			 screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			 screenHeight= getWindowManager().getDefaultDisplay().getHeight();
			 // The chassis hint popup is built here because its size depends on the screen height
			 // read just above.
			 showPicturePopupWindow();
			 pictype=0;
			 ContentValues values = new ContentValues();
			 values.put("picState", "5");
			 // Moves rows with taskStatus 4 and picState 1 for the serial number stored in
			 // preferences to picState 5; the number is put into the where clause without quotes.
			 this.db.update(NewDBhelp.TABLE_IMAGE, values, "taskStatus ='4' and picState ='1' and taskSerialno =" + spu.getAttribute("taskSerialNo"));
	}
	 /**
	  * Creates the camera view and adds it to content; on any exception the progress is dismissed
	  * and a dialog lets the user only close the screen.
	  */
	 private void initPreview() {
		 try{
					
				cameraHolder = new CameraHolder(this);
				cameraHolder.setCallBack(this);
				content.addView(cameraHolder);
				 stopCameraProgress();
		 }catch(Exception e){
			 	stopCameraProgress();
				new MessageDialog(this, R.style.dialog,
						new SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								finish();
							}
						}, "温馨提示", "相机启动失败，请您重启手机，谢谢！", "确定", "", 0).show();
				e.printStackTrace();
		 }
	    
	    }
	  
	  private void initOnClick() {
		  
		  lampBtn.setOnClickListener(new OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
		    cameraHolder.setLamp(lampBtn);
		   }
		  });
		  
		  graphBtn.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // The fast-double-click check drops repeated presses; an accepted press then blocks
			   // the main thread for half a second before capturing.
			   if(!LastClickTime.isFastDoubleClick_2_5()){
				   try {
					Thread.sleep(500);
				  } catch (InterruptedException e) {
					e.printStackTrace();
				 }
			    // pictype, not the page shown when the data arrives, decides which type
			    // onPictureData saves under.
			    pictype = viewPager.getCurrentItem();
			    LogUtil.i("PICTYPE", String.valueOf(pictype));
			    tackPic();
			    pic_1s.setVisibility(View.GONE);
			    
				// rotatePic reads these copies and the orientation flag, not the live sensor
				// fields.
				_x = x;
				_y = y;
				
				// landscape--》1     portrait--》0
				if(ReshootCameraActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					orientation = 1;
				}else{
					orientation = 0;
				}
				// A press on the last page marks that page as having a picture.
				if(pictype==picTypes.length-1){
					havepic=true;
				}
			}
		   }
		   
		   
		  });
		  rephotograph.setOnClickListener(new OnClickListener() { //重拍
		   
		   @Override
		   public void onClick(View v) {
	   		   // Deletes the stored picture for the page marked by current and then redraws the
	   		   // pager and dots so that page can be shot again; a type 7 page also gets its
	   		   // chassis hint button back.
	   		   db.deletImage(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), picTypes[current]);//删除所重拍的那张图
	   		   if(Integer.parseInt(picTypes[current])==7){
	   			   pic_1s.setVisibility(View.VISIBLE);
	   		   }
	   		   graphBtn.setVisibility(View.VISIBLE);
	   		   rephotograph.setVisibility(View.GONE);
	   		   madapter.notifyDataSetChanged();
	   		   changePager(db.queryReshootAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"), current);
			  bl_submitDialog = true;
			  havepic=false;
		   }
		  });
		  
		  // Back stops the preview and leaves with RESULT_CANCELED.
		  backBtn.setOnClickListener(new OnClickListener() {
		   public void onClick(View v) {
			   if (cameraHolder != null) {
					cameraHolder.stopPreview();
				}
				cameraHolder = null;
				System.gc();
				setResult(RESULT_CANCELED);
				finish();
		   }
		  });
		  
		  // A long press offers a gallery pick instead of the camera; confirming resets the lamp
		  // image and starts the picker with request code 8, which onActivityResult handles.
		  graphBtn.setOnLongClickListener(new OnLongClickListener() {
		   
		   @Override
		   public boolean onLongClick(View v) {
            new MessageDialog(ReshootCameraActivity.this,
			    R.style.dialog, new SubmitOnClick() {

				@Override
				public void onSubmitOnClick() {
					lampBtn.setBackgroundResource(R.drawable.zzck_lamp);
					showPictures(8);
				}
			   }, "温馨提示", "请确认是否进行本地选择图片，谢谢！",
				  "是", "否",1).show();
			return true;
		}
		  });
		  
		  // Stores panduan "4" and sends SaveTask with task status "4" and task type "0", with the
		  // opt type and valid code taken from preferences; onSuccess handles the reply under
		  // 1002.
		  submitPibtn.setOnClickListener(new OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			   try {
				spu.addAttribute("panduan","4");
				} catch (Exception e) {
					e.printStackTrace();
				}
			   RequestVO requestVO = new RequestVO();
				requestVO.setFunctionName("SaveTask");
				SaveTaskVO saveTaskVO = new SaveTaskVO();
				saveTaskVO.setCaseNo(returnNewTask.getCaseNo());
				saveTaskVO.setMobile(returnNewTask.getMobile());
				saveTaskVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
				saveTaskVO.setTaskStatus("4");
				saveTaskVO.setOptType(spu.getAttribute("taskType"));
			
				saveTaskVO.setTaskType("0");
				saveTaskVO.setValidCode(spu.getAttribute("validCode"));
				requestVO.setSendData(saveTaskVO);
				 	sendData_sumbitCase(requestVO,"正在提交案件，请稍后...", 1002,
								ReturnNewTaskVO.class);
			
		   }	   
		  });
		  
		  cancelClaim.setOnClickListener(new OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			// variables is set before the dialog appears so onRestart can restore it. Confirming
			// sends the backp17 request under code 10000, and declining resets variables to 0.
			variables=1;	
			  	
			mydialog = new MessageDialog(ReshootCameraActivity.this,  new SubmitOnClick() {
					
					@Override
					public void onSubmitOnClick() {
						sendData(sendP17Data(), "正在取消自助中，请稍后...", 10000);
					}
					
				}, "温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", 
				"是",
				"否"  , new CancelOnClick() {
					@Override
					public void onCancelOnClick() {
						variables=0;
					}
				});
			mydialog.show();
		    System.out.println("变量"+variables);
		   }
		  });
		  pic_1s.setOnClickListener(new OnClickListener() {
			 		
			 		 @Override
			 		 public void onClick(View v) { 			 
			 		   // Toggles the chassis hint popup over the activity's root content view.
			 		   if (PicPopWindow.isShowing()){
			 				PicPopWindow.dismiss();		
			 		   } else {		
			 		        PicPopWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);	     
			 		   }			 		  
			 		 }
		  });

		 }
	  /**
	   * If capture throws, the holder is stopped and dropped; confirming the dialog clears the
	   * frame and runs initPreview again to rebuild the camera.
	   */
	  private void tackPic() {
		   try{
			   cameraHolder.takenPicture();
		   }catch(Exception e){
			   e.printStackTrace();
			   try {
				    if(cameraHolder != null){
						cameraHolder.stopPreview();
					}
			    	cameraHolder = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			   new MessageDialog(this, R.style.dialog,
						new SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								content.removeAllViews();
								content = (FrameLayout) findViewById(R.id.content_1);
								initPreview();
							}
						}, "温馨提示", "相机异常，系统自动重启相机，如果再次拍照失败，请重启手机", "确定", "", 0).show();
		   }
		 
	  }
	  
	  
	  /**
	   * Both sizes come from the screen height: the height is 80 percent of it and the width 1.51
	   * times it, so a 1080-pixel height gives an 864 by 1630 window.
	   */
	  private void showPicturePopupWindow () {  
          //加载popupwindow的布局文件  
          LayoutInflater pic_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);   
          View pic_layout = pic_inflater.inflate(R.layout.zzck_chassis_popup, null);   
          popiv = (ImageView) pic_layout.findViewById(R.id.pop_iv);
          popup_cancle = (Button) pic_layout.findViewById(R.id.popup_cancle);
          popup_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    // Cancel records popupCancelFlag and stores "1" under the case number plus
				    // "e".
				    popupCancelFlag=String.valueOf(1);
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
          int height_1 = (int) (screenHeight*0.8);  
          int width_1 =  (int) (screenHeight*1.51); 
          PicPopWindow.setWidth(width_1);
          PicPopWindow.setHeight(height_1);
}
	  /**
	   * The requestCode comes back to onActivityResult, which acts only on 8.
	   */
	  public void showPictures(int requestCode) {  
		   Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		   startActivityForResult(intent, requestCode);
		  } 

	  /**
	   * Builds the cancel request with ifConnect "2" and an empty message id, sent by the cancel
	   * dialog under code 10000.
	   */
	  public RequestVO sendP17Data() {
			RequestVO requestVO = new RequestVO();
			requestVO.setFunctionName("backp17");
			BackP17VO backp17 = new BackP17VO();
			backp17.setCaseNo(returnNewTask.getCaseNo());
			backp17.setTaskSerialNo(returnNewTask.getTaskSerialNo());
			backp17.setIfConnect("2");
			backp17.setMessageId("");

			requestVO.setSendData(backp17);

			return requestVO;
		}
	  /**
	   * type is fixed to "1", so operationType is always B6; flag and the two parameters go into
	   * the common request unchanged.
	   */
	  public RequestVO installCommon(String flag,String param1,String param2){
  		String type = String.valueOf(1);
  		String operationType = "";
  	  
  	  if(type ==  String.valueOf(1) || "1".equals(type)){
  		  operationType = "B6";
  	  }
  	  
  	  RequestVO requestVO = new RequestVO();
  	  CommonVO coo = new CommonVO();
        
        coo.setCaseNo(returnNewTask.getCaseNo());
        coo.setTaskSerialNo(returnNewTask.getTaskSerialNo());
        coo.setType(type);
        coo.setOperationType(operationType);
        coo.setFlag(flag);
        coo.setParam1(param1);
        coo.setParam2(param2);
        requestVO.setSendData(coo);
        requestVO.setFunctionName("common");
        
      return requestVO;
      }
	  
	/**
	 * Code 10000 is the cancel reply: it sets variables to 3 and shows a dialog whose OK ends the
	 * screen with result 2. Code 404 shows nothing, so the reports sent by CollUserAction raise no
	 * dialog. Any other code shows the generic HTTP error text, and 1010 is also logged.
	 */
	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		super.onResultStr(reqestCode, resultStr);
		if(reqestCode==10000){
			variables=3;
			 dialog = new MessageDialog(this, R.style.dialog,
						new SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								setResultF(2);
							}

						}, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。",  "确定", "", 0);
					dialog.show();
		}else if(reqestCode==404){
			
		}else{
			new MessageDialog(ReshootCameraActivity.this,
					   R.style.dialog, new SubmitOnClick() {

						//确定按钮
						@Override
						public void onSubmitOnClick() {
								
						}
					}, "温馨提示", getResources().getString(R.string.httpErrorInfo), "确定", "取消", 0).show();
		}
		if(reqestCode==1010){
			LogUtil.i("手机拍照接口调用", "整个过程失败");
		}
	}
	
	/**
	 * A failed cancel (10000) opens an item dialog that can place a call, close the screen with
	 * result 3 through setResultF, or do nothing. Codes 1010 and 404 only log or pass, and other
	 * codes show the server's text.
	 */
	@Override
	public void onFailure(int requestCode, String resultStr) {
		if(requestCode==10000){
			new ItemDialog(ReshootCameraActivity.this, new DialogOnItemOnClick() {

				@Override
				public void onItemOnClick(View view) {
					if (view.getId() == R.id.leftBtn) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:555-0100"));
						startActivity(intent);
					} else if (view.getId() == R.id.centerBtn) {
						setResultF(3);	
					} else if (view.getId() == R.id.rightBtn) {
					} 
				}
			}, "温馨提示", resultStr).show();
		}else if(requestCode==1010){
			LogUtil.i("手机拍照接口调用", "上传失败");
		}else if(requestCode==404){
			
		}else{
			new MessageDialog(ReshootCameraActivity.this,
					   R.style.dialog, new SubmitOnClick() {

						//确定按钮
						@Override
						public void onSubmitOnClick() {
								
						}
					}, "温馨提示", resultStr, "确定", "取消", 0).show();
		}
	}
	/**
	 * Stops the preview before finishing and passes resultCode back as the result code. 2 means cancelled
	 * successfully and 3 comes from the failure dialog.
	 */
	public void setResultF(int resultCode){
		if (cameraHolder != null) {
	    	cameraHolder.stopPreview();
        }
		cameraHolder = null;
    	setResult(resultCode);
    	System.gc();
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==8){
			if(resultCode==RESULT_OK){
				try {
					// The type comes from the page shown now; pictype keeps its value from the
					// last shutter press, and mHandler's last-page check still uses it.
					picType=picTypes[viewPager.getCurrentItem()];
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					String photoPath;
					// Reads the path and the media store's taken time from the first row, so an
					// empty cursor saves nothing. Any exception is logged and the import is
					// dropped.
					if(cursor.moveToFirst()){
					photoPath=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Long pTime=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					Date photoTm=new Date(pTime);
					saveImportImg(photoPath,photoTm);
					LogUtil.i(TAG, "photoPath="+photoPath);						
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					
				}				
			}
		}
	}
	/**
	 * Path of the original photo, shared by onPictureData or saveImportImg with saveImage, which
	 * stores it as the picture path next to the compressed one.
	 */
	String filePath = "";
	public void saveImportImg(String filePath,Date photoTm) {
	    this.filePath = filePath;
        //用于获取照片拍摄时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
     
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
          
            if(dateStr != null && !"".equals(dateStr)){
                sdf.parse(dateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        // The window check uses the taken time passed in by onActivityResult.
        Date dateTime = photoTm;
        
       // An empty report time skips the window check, and the photo is compressed at once.
       if("".equals(returnNewTask.getRptTime())){
    		startProgressDialog("正在压缩图片，请稍后...");
    		new Thread(new ZipPicture(filePath,1)).start();
       }else{
    	   // When the report time cannot be parsed, the photo is checked against the current time
    	   // with 30 plus difTime, that is 60, minutes allowed either way.
    	   if(getRptTm()==null){
       		LogUtil.i("1111", compDate(dateTime,new Date(System.currentTimeMillis())) + "-----------------");
       		if(Math.abs(compDate(dateTime,new Date())) >= (30+difTime)){
       			new MessageDialog(ReshootCameraActivity.this, R.style.dialog, new SubmitOnClick() {

    					@Override
    					public void onSubmitOnClick() {
    						
    					}
    				}, "温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定",
    					"", 0).show();
    			return;
       		} 		
       	}else{
       		// With a report time of 10:00:00, a photo taken at 10:29:59 gives compDate -29 after
       		// truncation and passes; one taken at 10:30:00 gives -30, reaches difTime and is
       		// refused.
       		LogUtil.i("1111", compDate(dateTime,getRptTm()) + "-----------------");
       		if(Math.abs(compDate(dateTime,getRptTm())) >= difTime ){
       			new MessageDialog(ReshootCameraActivity.this, R.style.dialog, new SubmitOnClick() {

    					@Override
    					public void onSubmitOnClick() {
    						
    					}
    				}, "温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定",
    					"", 0).show();
    			return;
       		} 		
       	}
    		// Accepted imports use locat 1, so zipPicture names the output from the task and
    		// picType rather than the gallery file's name.
    		startProgressDialog("正在压缩图片，请稍后...");
    		new Thread(new ZipPicture(filePath,1)).start();
       }

    }

	/**
	 * Returns whole minutes from date1 to date2, keeping the sign, so it is positive when date2 is later.
	 * For example, 10:00:00 to 11:30:59 is 5,459,000 ms, which gives 0 days, 1 hour and 30
	 * minutes, so the result is 90. Each part truncates toward zero, so the total equals diff /
	 * 60000.
	 */
	public long compDate(Date date1,Date date2){        
        long diff =date2.getTime() - date1.getTime();   
        long days = diff / (1000 * 60 * 60 * 24);     
        long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);     
        long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);           
        return days*24*60+hours*60+minutes;
    }  
	
	/**
	 * Parses the report time as yyyy-MM-dd HH:mm:ss and returns null on a ParseException, which
	 * saveImportImg treats as unknown.
	 */
	public Date getRptTm(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date rptTime = null;
		try {
			rptTime = sdf.parse(returnNewTask.getRptTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rptTime;
	}
	/**
	 * Writes the raw camera bytes to the temp image path under a name built from the task and
	 * picture type. The photo is then turned and its path posted as message 12 so compression
	 * starts from mHandler.
	 */
	@Override
	public void onPictureData(byte[] data, int dataType) {

		File file = null;
		 // Without external storage, file stays null and the dialog below shows instead.
		 if(SDCardUtil.isSdcardExists()){
			 FileOutputStream out = null;
			 // picType is set here, before the worker threads read it in zipPicture and saveImage.
			 picType = picTypes[pictype];
			 String fileName = fileUtils.getPicName(returnNewTask,picType);	
			 LogUtil.i("fileName", fileName);
				try {
					// The name comes from the task and type, and FileOutputStream replaces any
					// file of that name already in the temp directory.
					file = new File(new FileUtils().getImageTempPath(), fileName);
					out = new FileOutputStream(file);
					out.write(data);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		 }
		LogUtil.i(TAG, "照片旋转前");
		if (file == null) { // 存储卡未挂载时照片无处保存
			new MessageDialog(ReshootCameraActivity.this, R.style.dialog, null, "温馨提示", "当前内存卡不可用，不能进行拍照", "确定", "", 0).show();
			return;
		}
		this.filePath=file.getAbsolutePath();	
		 // rotateDialog stays up until mHandler gets message 12.
		 if (rotateDialog != null) {
				rotateDialog.show();
			}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// Turns the photo at the filePath field, which is the path just assigned above.
				msg.obj = rotatePic(filePath);
				msg.what = 12;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Starts from the EXIF degree mapped to the opposite turn (90 to 270, 270 to 90, 180 kept),
	 * then lets the accelerometer snapshot override it. jiaodu ends as the effective degree and
	 * roud as the turn given to RotateJpegFile; a jiaodu of 0 or -1 leaves the file untouched. Any
	 * exception returns the unrotated path.
	 */
	public String rotatePic(String filePath){
		EstarImage estar = new EstarImage();
		String outPath = filePath + "_outtemp.jpg";
		String strPath = filePath;
		try{
			int jiaodu = ImageViewUtil.readPictureDegree(filePath);
			int roud = 0;

			if (jiaodu == 90) {
				roud = 270;
			} else if (jiaodu == 270) {
				roud = 90;
			} else if (jiaodu == 180) {
				roud = 180;
			}


			LogUtil.i("1111", "y=" + y);
			//landscape--》1  portrait--》0
			if(orientation == 1){
				if(_y > 6) {		
					if(cameraHolder.cameraPosition==1){
						roud = 90;
					}else{
						roud = 270;
					}
					jiaodu = 90;
				} else if (_y < -6) {		
					if(cameraHolder.cameraPosition==1){
						roud = 270;
					}else{
						roud = 90;
					}
					jiaodu = 270;
				} else if (_x < -5) {		
					jiaodu = 180;
					roud = 180;
				} 
			}else{			 
				// In portrait held roughly level (y between -3 and 3), a file with no EXIF turn
				// gets a 90-degree turn and one marked 90 is left as it is.
				if (_y > -3 && _y < 3) {
					//原始方向为竖屏
					if (jiaodu == 0) {
						roud = 90;
						jiaodu = 90;
					} else if (jiaodu == 90) {
						jiaodu = 0;
					}
				}
			}
			if (jiaodu == -1 || jiaodu == 0) {

			} else {
				
				int rc;
				// Writes the rotated file to the path plus _outtemp.jpg, using two scratch files.
				// Only a return of 1 removes them and makes the rotated file the result.
				rc = estar.RotateJpegFile(strPath, outPath, roud,strPath + "_temp1.jpg", strPath + "_temp2.jpg");
				if (rc == 1) {
					new File(strPath + "_temp1.jpg").delete();
					new File(strPath + "_temp2.jpg").delete();
					strPath = outPath;
				}
			}
			return strPath;
		}catch(Exception e){
			e.printStackTrace();
			return strPath;
		}
	}
	
	/**
	 * Runs on a ZipPicture worker thread. It reads only the image bounds, scales the long side to
	 * 1200 keeping the ratio, watermarks the result, sends TakePhoto under code 1010 and stores
	 * the row through saveImage. The returned path, or "0", becomes message 10's payload.
	 */
	public String zipPicture(File file,int locat) {
		FileUtils fu = new FileUtils();
		String zipImagePath;
		// locat 1 is a gallery import named from the task and picType; otherwise the rotated
		// file's name is kept, including any _outtemp.jpg suffix, which saveImage strips.
		if(locat ==1){
			String fileName = fileUtils.getPicName(returnNewTask,picType);	
			zipImagePath = fu.getImageDataZipPath() + fileName;
		}else{
			zipImagePath = fu.getImageDataZipPath()+file.getName();
		}
        
		int code =-2;
		EstarImage estar = new EstarImage();
		displayBriefMemory("压缩图片前");
		//First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    int picWidth = options.outWidth;
	    int picHeight = options.outHeight;
	    options.inJustDecodeBounds = false;
	    
	    try{
	    	// A 4000 by 3000 photo becomes 1200 by 900 and a 3000 by 4000 one 900 by 1200, with
	    	// integer division truncating the short side. If both dimensions are 0 the division
	    	// throws inside the try and code stays -2.
	    	if(picWidth > picHeight){
	    		code = estar.CompressPictureByResolution2(file.getAbsolutePath(), zipImagePath, 1200, 1200*picHeight/picWidth, 85, 0);
	    	}else{
	        	code = estar.CompressPictureByResolution2(file.getAbsolutePath(), zipImagePath, 1200*picWidth/picHeight, 1200, 85, 0);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
	    displayBriefMemory("压缩图片后");

	    File cfile = new File(zipImagePath);
	    
	    // If compression produced no file, the original file is watermarked and stored instead.
	    if(!cfile.exists()){
	    	zipImagePath = file.getAbsolutePath();
	    }
	    
	   
	    displayBriefMemory("添加水印前");
		ImageCanvas canvas = new ImageCanvas(this);
		canvas.watermarkBitmap(zipImagePath, "",22, "11", "",
	    		 "", DateUtils.getDateSerial(),returnNewTask.getMobile(),picType,locat);

		RequestVO requestVO = installRequestVO(returnNewTask.getCaseNo(),picType,returnNewTask.getTaskSerialNo());//手机拍照接口调用
		// The TakePhoto notice goes out whatever the compression result.
		sendData(requestVO, "正在加载数据，请稍后...",1010, ReturnNewTaskVO.class, false);
		
		// A compression code of 0, or a missing file after watermarking, returns "0", and mHandler
		// then skips the page refresh.
		if(code == 0)
			zipImagePath = "0";
		else{
			displayBriefMemory("添加水印后");
			File file2 = new File(zipImagePath);
			if(!file2.exists()){
				zipImagePath = "0";
			}else{
				saveImage(file,zipImagePath,locat);
			}				
		}
		
		return zipImagePath;
	}

	private RequestVO installRequestVO(String caseNo, String picType, String taskSerialNo) {
		RequestVO requestVO = new RequestVO();
		TakePhoneVO takePhoneVO = new TakePhoneVO();
		takePhoneVO.setCaseNo(caseNo);
		takePhoneVO.setPicType(picType);
		takePhoneVO.setTaskSerialNo(taskSerialNo);
		requestVO.setSendData(takePhoneVO);
		requestVO.setFunctionName("TakePhoto");
		return requestVO;
	}
	
	/**
	 * Created on the main thread, so messages from the rotate and compression workers are handled
	 * there. Message 12 starts compression with locat 0 and disables the shutter; message 10
	 * carries zipPicture's result and enables it again.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 10){
				ReshootCameraActivity.this.stopProgressDialog();
				// If the last shot was on the last page, the shutter gives way to the retake
				// button even when the result is "0".
				if(pictype == (pics.length-1) ){
						graphBtn.setVisibility(View.GONE);
						rephotograph.setVisibility(View.VISIBLE); //显示重拍，隐去拍照按钮
				}
				if(!"0".equals(msg.obj))
	    			{
						madapter.notifyDataSetChanged();
						changePager(db.queryReshootAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"), current);
						//获得已经拍摄的补拍图片的数量
						int picNo=db.ReshootpicNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"1");
						// With three pages, the second stored picture makes picNo 2, so the pager
						// moves from page 1 to page 2.
						if(picNo<pics.length){
							viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
						}
						// Moving to the page already shown fires no onPageSelected, so on the last
						// page set is called here to refresh its buttons and dots.
						if(viewPager.getCurrentItem() == pics.length -1){
							set(viewPager.getCurrentItem());
						}
						if (picNo == pics.length){
							graphBtn.setVisibility(View.GONE);
							rephotograph.setVisibility(View.VISIBLE); //显示重拍，隐去拍照按钮
							submitPibtn.setVisibility(View.VISIBLE);
						  } else {
							submitPibtn.setVisibility(View.GONE);
						  }
	    			}
	    			graphBtn.setClickable(true);
	    		}else if(msg.what == 12) {
	    				if (rotateDialog != null && rotateDialog.isShowing()) {
		    				rotateDialog.dismiss();
	    				}
	    				// This local is the rotated path from msg.obj; the filePath field still
	    				// holds the raw file's path for saveImage.
	    				String filePath = (String) msg.obj;
	    				startProgressDialog("正在压缩图片，请稍后...");
	    				BaseActivity.displayBriefMemory("保存照片前");
	    				new Thread(new ZipPicture(filePath,0)).start();
	    				graphBtn.setClickable(false);
	    		}
		}
	};
	
	/**
	 * Builds the row with state "0" and opt type "1", the location held by EstarApplication and
	 * the original path from the filePath field; the name drops any _outtemp.jpg suffix. A null
	 * task is replaced by an empty ReturnNewTaskVO before its getters are read.
	 */
	public void saveImage(File file, String zipPath,int locat){
		if (returnNewTask == null) {
			returnNewTask = new ReturnNewTaskVO();
		}
    	String fileName;
    	if (locat == 1) {
			fileName = new File(zipPath).getName();
		    fileName = fileName.replace("_outtemp.jpg", "");
		 }else{
				fileName = file.getName().replaceAll("_outtemp.jpg", "");			   
		}
		SavePicVO savePicVO = new SavePicVO();
		savePicVO.setCaseNo(returnNewTask.getCaseNo());
		savePicVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		savePicVO.setTaskStatus("4");
		savePicVO.setTaskType("0");
		savePicVO.setPhoneTime(DateUtils.getDateSerial());
		savePicVO.setPicType(picType);
		savePicVO.setPicPath(filePath);
		savePicVO.setZipPath(zipPath);
		//拍好照片
		savePicVO.setPicState("0");
		savePicVO.setPicName(fileName);
		savePicVO.setLatiude(EstarApplication.latitude);
		savePicVO.setLongitude(EstarApplication.longitude);
		savePicVO.setMobile(returnNewTask.getMobile());
		savePicVO.setObjectName(returnNewTask.getObjectName());
		savePicVO.setOptType("1");
		db.addreshootImage(savePicVO,picType);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		
	}

	@Override
	public void onPageSelected(int position) {
		set(position);
	}
	
	/**
	 * Called on each page change and from mHandler. It shows the retake button if a picture of
	 * this page's type is stored, otherwise the shutter and preview, then redraws the dots and the
	 * hint.
	 */
	private void set(int position){
		displayBriefMemory("滑动后");
		String picType = picTypes[position];
		if(db.isreshootExistsPic(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), picType, "1")){
			graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			havepic=true;
			LogUtil.i("判断是否有图片", "有");
		}else{
			havepic=false;
			content.setVisibility(View.VISIBLE);
			graphBtn.setVisibility(View.VISIBLE);
			 rephotograph.setVisibility(View.GONE);
			 LogUtil.i("判断是否有图片", "没有");
		}
		changePager(db.queryReshootAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1"), position);
		hintTitle.setText(prompt_text[position]);
		
		
		switch (Integer.parseInt(picTypes[position])) {
		
		case 1:
			pic_1s.setVisibility(View.GONE);
			
			break;	
		case 2:
			pic_1s.setVisibility(View.GONE);
			break;	
		case 3:
			pic_1s.setVisibility(View.GONE);
			break;	
		case 4:
			pic_1s.setVisibility(View.GONE);
			break;	
		case 5:
			pic_1s.setVisibility(View.GONE);
			break;	
		case 6:
			pic_1s.setVisibility(View.GONE);
			break;	
		// The chassis hint button shows only on a type 7 page that has no stored picture path.
		case 7:
				String picPath=db.queryreshootPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"7","1");
				LogUtil.i("picpath", picPath+"abc");
				if(!(picPath == null || "".equals(picPath))){
					pic_1s.setVisibility(View.GONE);
				}else{
					pic_1s.setVisibility(View.VISIBLE);
				}
			break;	
		}

	}

	 /**
	  * Reads only params[1] and params[2] and posts them to the address from getEnvironment. A
	  * JSON reply with result "200" sends the MendPic request under code 10086, and a reply that
	  * cannot be parsed is only logged.
	  */
	 class Reshoot extends AsyncTask<String, Void, String> {
			protected String doInBackground(String... params) {
				AndroidHttpServer aps = new AndroidHttpServer(getApplicationContext());
				return aps.MyPost(getEnvironment(), params[1], params[2]);
			}
	 	  @Override
			protected void onPostExecute(String result) {
	 		 try{
	 			 if(result!=null){
			 		JSONObject jobj = new JSONObject(result);  
	 			    if("200".equals(jobj.getString("result"))){
			 			sendData(GetReshoot(), "", 10086);
			 		}	
	 			}
	 		 }catch(Exception e){
	 			 e.printStackTrace();
	 		 }
				
				super.onPostExecute(result);
			}
			
			
		}
	 
	 /**
	  * Builds the MendPic request from fixed values, not from the current task.
	  */
	 public RequestVO GetReshoot() {
			SavePicVO savePicVO = new SavePicVO();
			
			savePicVO.setCaseNo("001");
			savePicVO.setTaskSerialNo("");

			RequestVO requestVO = new RequestVO();
			requestVO.setSendData(savePicVO);
			requestVO.setFunctionName("MendPic");

			return requestVO;
		}

	/**
	 * Only 1002, the submit reply, is acted on. It sends the collection report, sets variables to
	 * 2, stores "2" under the case number plus "g" and the page count, and shows the dialog that
	 * opens UploadPicturesActivity and closes with result 1.
	 */
	@Override
	public void onSuccess(int requestCode, DataVO resultVO) {
		super.onSuccess(requestCode, resultVO);
		switch (requestCode) {
		case 1002: 
			String requestType = "CZN";
			String content = getContentStr();
			LogUtil.f("DataCollection", "发送信息采集数据" + content);
			System.out.println("sc=========content=========" + content);
			CollUserAction collUserAction = new CollUserAction();
			collUserAction.execute(getEnvironment(), requestType, content);
			variables=2;	
			//提交完，将是否已提交成功保存起来。
			try {
				spu.addAttribute(returnNewTask.getCaseNo()+"g", "2");
				spu.addAttribute("pics_lenth", String.valueOf(pics.length));
				} catch (Exception e2) {
					// If storing fails, only the submitted flag is written again.
					try {
						spu.addAttribute(returnNewTask.getCaseNo()+"g", "2");
					} catch (Exception e) {
						e.printStackTrace();
					}				
				e2.printStackTrace();
			}
			
			messageDialog1 = new MessageDialog(ReshootCameraActivity.this,R.style.dialog,
					new SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {	
							Intent intent = new Intent(ReshootCameraActivity.this,UploadPicturesActivity.class);
							intent.putExtra("returnNewTask", returnNewTask);
							intent.putExtra("countpic", pics.length);
							startActivity(intent);
							setResult(1);
							finish();
						}
					},  "温馨提示", ResoursUtil.getString(ReshootCameraActivity.this, R.string.submit_ok), "确定", "取消", 0);
			messageDialog1.show();
			break;
		}	
		if(requestCode==1010){
			LogUtil.i("手机拍照接口调用", "成功");
		}
		
	}

	
	/**
	 * Posts params[1] and params[2] to the collection address. In every case a common request
	 * follows under code 404, with flag 1 on result "200", otherwise 0, and carries the reply data
	 * or a failure text.
	 */
	class CollUserAction extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			AndroidHttpServer aps = new AndroidHttpServer(getApplicationContext());
			return aps.MyPost(CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject jobj = new JSONObject(result);
					System.out.println(result + "-----" );
					System.out.println(jobj);
					if ("200".equals(jobj.getString("result"))) {
						String flag = String.valueOf(1);
					    sendData(installCommon(flag,CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), jobj.get("data")+""), "", 404, ReturnNewTaskVO.class,false);
					    LogUtil.i("collect", "发送成功，链接+"+CollectUrl.getCollectUrl(CollectUrl.getEnvironment())+result);
					} else {
						String flag = String.valueOf(0);
						sendData(installCommon(flag,CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), jobj.get("data")+""), "", 404, ReturnNewTaskVO.class,false);
						LogUtil.i("collect", "发送成功，链接+"+CollectUrl.getCollectUrl(CollectUrl.getEnvironment())+result);
					}
				} else {
					String flag = String.valueOf(0);
					sendData(installCommon(flag,CollectUrl.getCollectUrl(CollectUrl.getEnvironment()), "请求失败"), "", 404, ReturnNewTaskVO.class,false);
					LogUtil.i("collect", "发送成功，链接+"+CollectUrl.getCollectUrl(CollectUrl.getEnvironment())+result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins the Content fields with " || " in a fixed order, using the report number as branch
	 * code; a null report number falls back to preferences.
	 */
	private String getContentStr() {
		Content content = new Content();
		if (reportno == null) {
			reportno = new SharedPreferencesUtil(ReshootCameraActivity.this).getAttribute("reportno", "");
		}
		content.setBranchCode(reportno);

		LogUtil.i("content", ("reportno =" + content.getBranchCode()));
		String contentStr = content.getDate() + " || " + content.getMark() + " || " + content.getCategory() + " || "
				+ content.getSubcategory() + " || " + content.getUserCode() + " || " + content.getBranchCode() + " || "
				+ content.getCompanyCode() + " || " + content.getExpand() + " ||";
		LogUtil.i("content", contentStr);
		return contentStr;
	}

	/**
	 * Maps the configured server address to an environment label; an empty or unmatched address
	 * leaves the field as it was, which is null until a match.
	 */
	private String getEnvironment() {	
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
	  * Runs zipPicture off the main thread and posts its result as message 10; locat 1 marks a
	  * gallery import and 0 a camera shot.
	  */
	 public class ZipPicture implements Runnable{
	    	private String filePath;
	    	private int locat;
	    	
	    	public ZipPicture(String filePath,int locat){
	    		this.filePath = filePath;
	    		this.locat = locat;
	    	}
	    	
			@Override
			public void run() {
				String resultStr = zipPicture(new File(filePath),locat);
				Message msg = new Message();
				msg.what = 10;
				msg.obj = resultStr;
				mHandler.sendMessage(msg);
			}
	    }
	 /**
	  * On any broadcast it receives, it stops the preview and finishes the activity.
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
					finish();
	            
	        }
	       
	    } 
					
	@Override
	public void onMsg(int msgId, String msg) {
		
	}
	
	@Override
	public void onVideoData(byte[] data, int dataType) {
		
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
   
}
