/*
 * Runs the photo-capture screen for a case task's documents. The task's supply info sets one
 * ViewPager page per required document, each with its own type code and prompt. A shutter press or
 * a gallery pick goes through a fixed pipeline: write the JPEG, rotate it on a worker thread,
 * compress and watermark it, record it in the local database, then send a TakePhoto request. Type
 * "10" and "11" pages also post the image to a recognition endpoint. The user then confirms the
 * returned number, which is stored in SharedPreferences under keys prefixed with the case number.
 * Worker threads report back through mHandler, and they read the fields picType, pictype and
 * filePath, which the UI thread writes.
 */
package cn.com.fenrimex.estar.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.adapter.DocumentsCameraAdapter;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.BankCard;
import cn.com.fenrimex.estar.android.bean.CollectUrl;
import cn.com.fenrimex.estar.android.bean.CommonVO;
import cn.com.fenrimex.estar.android.bean.Content;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.IdentityCard;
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
import cn.com.fenrimex.estar.view.MessageDialog;
import cn.com.fenrimex.estar.view.RotateImageDialog;

import com.fenrimex.cmp.R;
import com.estarimage.EstarImage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera callback onPictureData starts the capture pipeline. The page-change callback routes
 * to set(). The animation callbacks are empty.
 */
public class DocumentsCameraActivity extends BaseActivity implements
		CameraHolder.VideoCallBack, Animation.AnimationListener, ViewPager.OnPageChangeListener {
	private FrameLayout content;
	private CameraHolder cameraHolder;
	private Button lampBtn, backBtn,bt_quer;
	private LinearLayout submitPibtn, cancelClaim;
	public LinearLayout rephotograph;
	private ViewPager viewPager;
	/**
	 * pictype is the page index saved at the shutter press, so swiping before the picture arrives
	 * does not change which type is saved. screenHeight sizes the enlarge popup.
	 */
	private int screenWidth, screenHeight, pictype;
	private ImageView autoCarme;
	private Animation myAnimationScale;
	private FileUtils fileUtils;
	private ReturnNewTaskVO returnNewTask;
	private ReturnTaskStatus returnTask1;
	private PopupWindow PicPopWindow;
	private GlobalProgressDialog preCameraProgress;
	private ImageView popiv, popiv_1;
	private Button popup_cancle;
	private RotateImageDialog rotateDialog;
	private View views;
	private String pendingCaseKey, pendingTaskKey, lastCaseKey, lastStatus;
	/**
	 * Both recognition URLs are resolved from AndroidHttpServer configuration when the activity
	 * object is constructed. zipPicture posts to actionUrl for type "10" and to actionUrl1 for
	 * type "11".
	 */
	private String popupCancelFlag, environment, actionUrl =AndroidHttpServer.getHttpUrl("idCardOcrUrl");// 识别身份证的地址
	private String actionUrl1=AndroidHttpServer.getHttpUrl("bankCardOcrUrl");//识别银行卡的地址
	private String TAG=DocumentsCameraActivity.class.getSimpleName();

	/**
	 * orientation is 1 when the screen is not portrait at the shutter press, otherwise 0.
	 * rotatePic uses it to choose between its landscape and portrait sensor rules.
	 */
	private int orientation, current;// 拍照时判断是否垂直和当前页

	/**
	 * havepic tracks whether the current page already has a stored photo. initviewPager and set()
	 * copy it into hintTitle's clickability, so the number dialog only opens for photographed
	 * pages.
	 */
	private boolean carmBoolean = false, havepic = false;
	/**
	 * variables records which dialog was last raised: 1 is the cancel confirmation, 2 is submit
	 * success, 3 is cancel success and 0 is none. onRestart re-shows the matching dialog after the
	 * activity comes back.
	 */
	private int variables = 0;
	/**
	 * x and y hold the latest accelerometer readings written by sensorListener. _x and _y are
	 * copies taken at the shutter press, and rotatePic reads only those copies.
	 */
	private float y = 0, x = 0, _x, _y;
	private MessageDialog dialog, messageDialog1, mydialog;
	private NewDBhelp db;

	public Button graphBtn;
	private TextView hintTitle;
	private String photoPath,reportno="";
	private String picType;// 当前图片类型
	/**
	 * difTime is a tolerance in minutes for imported photos. It is compared against the parsed
	 * report time, and difTime + 30 (60) is used against the current time when the report time
	 * cannot be parsed.
	 */
	private long difTime =30;
	private LinearLayout ll;
	private ImageView[] dots;
	public int[] pics;
	/**
	 * onCreate copies pi[i] for each supply entry, so the supply list must have at most 14
	 * entries. The first three pages get the frame drawable and later pages the transparent one.
	 */
	public int[] pi = { R.drawable.zzck_kuang, R.drawable.zzck_kuang,R.drawable.zzck_kuang, R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent,R.drawable.zzck_transparent};// 页卡内容
	private ArrayList<ReturnNewTaskVOOList> bp = new ArrayList<ReturnNewTaskVOOList>();
	public int[] new_pics = {};
	public String[] promp = { "全车照片左前方(含清晰车牌号)",
			"全车照片右后方(含清晰车牌号)", "碰撞物体(请拍摄现场碰撞物)", "拍摄包含完整的损失部位",
			"驾驶证（可用身份证替代）", "行驶证（如临时牌照请拍摄反面）", "车架号（尽量拍摄清晰）"
	};// 页卡内容
	/**
	 * prompt_text and picTypes run in parallel with pics, one entry per page, and are filled in
	 * onCreate. picTypes values go through Integer.parseInt in initviewPager and set(), so each
	 * must be a numeric string.
	 */
	public String[] prompt_text = {}, picTypes = {};// 用来保存类型和提示语

	private IdentityCard person;
	private BankCard bankCard;

	private SensorManager sm = null;

	private Sensor sensor = null;

	private boolean bl_submitDialog = true, is_submitDialog_show = false;

	private Dialog sfzdialog;
	/**
	 * picName holds the prompt of the photographed page. It becomes watermark text and the picName
	 * of the TakePhoto request.
	 */
	private String picName = "";// 图片名称
	SharedPreferencesUtil spu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The full-screen flag is set before setContentView so the camera layout is inflated
		// without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.zzck_activity_documentscamera);
		LogUtil.i(TAG, "start");
		// Order matters here. initView finds the views that initOnClick wires up, and initData
		// loads returnNewTask, returnTask1, db and spu, which every later step reads.
		initView();
		initData();
		initOnClick();

		// Page arrays are sized from the supply list; an empty list gives zero pages, and
		// initviewPager would then fail on picTypes[0].
		pics = new int[returnTask1.getSupplyInfo().size()];
		prompt_text = new String[returnTask1.getSupplyInfo().size()];
		picTypes = new String[returnTask1.getSupplyInfo().size()];
		for (int i = 0; i < returnTask1.getSupplyInfo().size(); i++) {
			// 得到每次增加的图片的各个信息
			System.out.println(returnTask1.getSupplyInfo().get(i).getPicType());
			System.out.println(returnTask1.getSupplyInfo().get(i).getPicName());
			pics[i] = pi[i];
			prompt_text[i] = returnTask1.getSupplyInfo().get(i).getPicName();
			picTypes[i] = returnTask1.getSupplyInfo().get(i).getPicType();

			// db.deletDocumentImage is called for each page's type with this task serial and case
			// number, before the pager queries stored photos.
			db.deletDocumentImage(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), picTypes[i]);
		}
		// The pager is built only after picTypes is filled, because the adapter,
		// DocumentNoPhotoMin and the label logic all index it.
		initviewPager();
		LogUtil.i(TAG, "end");
		((EstarApplication) getApplication()).initLocal();

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// The progress dialog shown here is dismissed by initPreview on both its success and
		// failure paths.
		startCameraProgress();

		// Camera preview creation is deferred 500 ms on the main looper, so the window and layout
		// exist before CameraHolder is added to content.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initPreview();
			}
		}, 500);
		// The card dialog is built once here; showCardDialog only refills it and shows it.
		initCardPop();
		
	}

	/**
	 * Strips leading and trailing characters with code at or below the space character, like
	 * String.trim. The same instance is returned when nothing is removed. For example, " 12 "
	 * gives "12". offset is always 0.
	 */
	private static String trim(String s) {
        int start = 0, last = s.length();
        char[]val = s.toCharArray(); 
        int offset = 0;
        while ((start < last) && (val[offset + start] <= ' ')) {
            start++;
        }
        while ((start < last) && (val[offset + last - 1] <= ' ')) {
            last--;
        }
        return  ( (start > 0) || (last < s.length())) ? s.substring(start, last) : s;
    }

	
	/**
	 * 创建身份证的Dialog
	 */
	public void initCardPop() {

		// The dialog is sized to 60% of the display width and 45% of its height. It is not
		// cancelable, so only the confirm button below closes it.
		sfzdialog = new Dialog(this, R.style.popupDialog);
		sfzdialog.setContentView(R.layout.zzck_dialog_shenfenzhen);
		Window dialogWindow = sfzdialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.45); // 高度设置为屏幕的0.45
		p.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		dialogWindow.setAttributes(p);
		sfzdialog.setCancelable(false);

		View v = dialogWindow.getDecorView();

		v.findViewById(R.id.bt_quer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textString = ((EditText)sfzdialog.findViewById(R.id.et_num)).getText().toString();
				if (textString != null) {
					textString = textString.trim();
				}else {
					textString="";
				}
				// The branch follows the page showing now, not the type of the last capture, so
				// the dialog must be confirmed on the page it was opened from.
				if ("10".equals(picTypes[viewPager.getCurrentItem()])) {
					// An empty entry is accepted and clears the stored number, because recognition
					// may fail. The label then shows only the field name.
					if ("".equals(textString)) {
						hintTitle.setText("身份证号码"+ ",点击请修改");
						try {
							spu.addAttribute(returnNewTask.getCaseNo()+"sfz","");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// An ID number must be exactly 17 digits followed by a digit or an
						// uppercase X, 18 characters in total. For example, 12345678901234567X
						// matches, while a lowercase x or 17 characters fails.
						Pattern p = Pattern
								.compile("[0-9]{17}[0-9X]{1}");
						Matcher m = p.matcher(textString);
						boolean b = m.matches();
						// On a mismatch the warning is shown and the method returns before
						// dismiss, so the card dialog stays open for correction.
						if (!b) {
							new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
									new MessageDialog.SubmitOnClick() {

										@Override
										public void onSubmitOnClick() {
										}
									}, "温馨提示", "请录入正确的身份证信息，如果识别失败，可以为空。", "确定", "", 0).show();
							return;
						}
						hintTitle.setText("身份证号码" + textString+ ",点击请修改");
						try {
							spu.addAttribute(returnNewTask.getCaseNo()+"sfz",textString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if ("11".equals(picTypes[viewPager.getCurrentItem()])) {
					if ("".equals(textString)) {
						hintTitle.setText("银行卡号码" + ",点击请修改");
						try {
							spu.addAttribute(returnNewTask.getCaseNo()+"yhk","");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A bank card entry must be 15 to 22 characters of digits or spaces. For
						// example, "1234 5678 9012 3456" (19 characters) matches, while a dash
						// anywhere fails.
						Pattern p = Pattern
								.compile("[0-9 ]{15,22}");
						Matcher m = p.matcher(textString);
						boolean b = m.matches();
						if (!b) {
							new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
									new MessageDialog.SubmitOnClick() {

										@Override
										public void onSubmitOnClick() {
										}
									}, "温馨提示", "请录入正确的银行卡信息，如果识别失败，可以为空。", "确定", "", 0).show();
							return;
						}
						hintTitle.setText("银行卡号码" + textString+ ",点击请修改");
						try {
							spu.addAttribute(returnNewTask.getCaseNo()+"yhk",textString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reached for a valid or empty entry and for pages of any other type. In each of
				// those cases the entry is stored or ignored before closing.
				sfzdialog.dismiss();
			}
		});

	}

	
	/**
	 * 展示弹出Dialog的方法
	 */
	public void showCardDialog(String title, String cardStr) {
		// The input is prefilled with cardStr, the value stored in preferences for the current
		// case, which may be null.
		EditText num = (EditText) sfzdialog.findViewById(R.id.et_num);
		TextView text = (TextView) sfzdialog.findViewById(R.id.number);
		text.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		text.setText(title);
		num.setText(cardStr);
		sfzdialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume------------------");
		displayBriefMemory("进入拍照界面后");
		// The accelerometer is registered at game rate on every resume. It is unregistered only in
		// onDestroy.
		if (sm != null && sensorListener != null && sensorListener != null) {

			sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart------------------");
		try {

			// The dialog is re-shown only if it is not already showing. The catch swallows
			// anything a dialog call throws, such as when the matching dialog field is still null.
			if (variables == 1 && !mydialog.isShowing()) {
				mydialog.show();
			} else if (variables != 0 && variables == 2 && !messageDialog1.isShowing()) {
				messageDialog1.show();
			} else if (variables != 0 && variables == 3 && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {

		}
	}

	

	/**
	 * 初始化控件
	 */
	private void initView() {
		content = (FrameLayout) findViewById(R.id.content_2);
		lampBtn = (Button) findViewById(R.id.lampbtn_2);
		graphBtn = (Button) findViewById(R.id.graphbtn_2);
		rephotograph = (LinearLayout) findViewById(R.id.rephotograph_layout_2);
		backBtn = (Button) findViewById(R.id.backbtn_2);
		submitPibtn = (LinearLayout) findViewById(R.id.submitPibtn_2);
		autoCarme = (ImageView) findViewById(R.id.carmeraAuto_2);
		myAnimationScale = AnimationUtils.loadAnimation(DocumentsCameraActivity.this,
				R.anim.zzck_autocamera_start);
		hintTitle = (TextView) findViewById(R.id.hintTitle_2);
		cancelClaim = (LinearLayout) findViewById(R.id.cancleClaim_2);
		// rotateDialog is created here and shown by onPictureData for the duration of rotatePic.
		rotateDialog = new RotateImageDialog(DocumentsCameraActivity.this);

	}

	/**
	 * 初始化ViewPager
	 */
	private void initviewPager() {
		// 获取已保存的图片
		List<SavePicVO> images = db.queryAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"2");
		viewPager = (ViewPager) findViewById(R.id.view_pager_2);
		madapter = new DocumentsCameraAdapter(returnNewTask, pics,
				picTypes, this);// 新建适配器

		// 将适配器加入到viewer中
		viewPager.setAdapter(madapter);// 设置适配器
		// A result beyond the last index is treated as every page already photographed. The pager
		// then opens on page 0 with the retake button shown and the label clickable.
		int currentItem = db.DocumentNoPhotoMin(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),picTypes);
		if (currentItem > pics.length - 1) {
			currentItem = 0;

			graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			havepic = true;
			hintTitle.setClickable(true);
		}
		int length = pics.length;
		viewPager.setCurrentItem(currentItem);

		// 判断默认显示的证件是身份证还是银行卡，来显示：
		if (Integer.parseInt(picTypes[currentItem]) == 10
				&& spu.getAttribute(returnNewTask.getCaseNo() + "sfz")!= null
				&& !"".equals(spu.getAttribute(returnNewTask
						.getCaseNo() + "sfz"))) {
			hintTitle.setText("身份证号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "sfz")+ ",点击请修改");
		} else if (Integer.parseInt(picTypes[currentItem]) == 11
				&& spu.getAttribute(returnNewTask.getCaseNo() + "yhk") != null&& !"".equals(spu.getAttribute(returnNewTask.getCaseNo() + "yhk"))) {
			hintTitle.setText("银行卡号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "yhk")+ ",点击请修改");
		}else {
			hintTitle.setText(prompt_text[currentItem]);
		}
		hintTitle.setClickable(havepic);

		// 设置viewer的监听事件
		viewPager.setOnPageChangeListener(this);

		ll = (LinearLayout) findViewById(R.id.ll_2);
		// The dot row is refreshed with the stored-photo list queried at the top, which also sets
		// current to the opening page.
		changePager(images, currentItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册
		if (sm != null && sensorListener != null) {

			// The sensor is released first, then the preview is stopped. stopLocal pairs with the
			// initLocal call made in onCreate.
			sm.unregisterListener(sensorListener);

		}
		if (cameraHolder != null) {
			cameraHolder.stopPreview();
		}
		cameraHolder = null;
		((EstarApplication) getApplication()).stopLocal();
	}

	/**
	 * 改变下面的点的方法
	 * 
	 * @param picVOs
	 * @param positon
	 */
	public void changePager(List<SavePicVO> picVOs, int positon) {
		// current is updated here, and the retake button deletes the photo of this page index.
		current = positon;
		dots = new ImageView[pics.length];
		// Dots reuse existing children of ll. Only the first 12 pages get a dot; any slot past 12
		// in the dots array stays null.
		for (int i = 0; i < pics.length && i < 12; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setImageResource(R.drawable.zzck_dot);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
			for (int j = 0; j < picVOs.size(); j++) {
				// A dot turns blue when any stored photo has that page's type. Duplicate records
				// of one type leave it blue.
				if (picTypes[i].equals(picVOs.get(j).getPicType())) {
					dots[i].setImageResource(R.drawable.zzck_blue_dot);
				}
				System.out.println("拍照里面的++++++++++changePager"
						+ picVOs.get(j).getPicType());
			}

		}
		// The current page's dot is disabled to mark it, guarded to the 12 dots that exist.
		if (positon < 12 && positon >= 0) {
			dots[positon].setEnabled(false);
		}
		int picNo = db.DocumentpicNo(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),"2");
		// Submit is shown only when the stored photo count equals the page count exactly. For
		// example, 5 pages with 5 stored photos shows it, and 4 hides it.
		if (picNo == pics.length) {
			submitPibtn.setVisibility(View.VISIBLE);
		} else {
			submitPibtn.setVisibility(View.GONE);
		}
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry both serialized task objects; getExtras returning null
		// or a missing key makes the later calls throw.
		returnNewTask = (ReturnNewTaskVO) bundle.getSerializable("returnNewTask");
		returnTask1 = (ReturnTaskStatus) bundle.getSerializable("returnTask1");
		reportno = returnNewTask.getReportno();
		fileUtils = new FileUtils();
		db = new NewDBhelp(DocumentsCameraActivity.this);

		spu = new SharedPreferencesUtil(DocumentsCameraActivity.this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕的高度
		pictype = 0;
		/**
		 * 将未完成的图片状态置为5
		 */
		ContentValues values=new ContentValues();
		values.put("picState","5");
		// Image rows left in state 1 for task status 4 and optType 2 are moved to state 5 before
		// this session starts. The task serial comes from preferences and is concatenated into the
		// where clause.
		db.update(NewDBhelp.TABLE_IMAGE, values, "taskStatus ='4' and picState ='1' and optType = '2'  and taskSerialno ="+ spu.getAttribute("taskSerialNo"));

	}

	/**
	 * 进度条
	 */
	public void startCameraProgress() {
		// A single progress dialog instance is reused across calls, and only its message is set
		// once.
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

	/**
	 * 初始化相机页面
	 */
	private void initPreview() {
		try {
			// Any exception while creating or attaching the preview shows a dialog whose confirm
			// closes the activity.
			cameraHolder = new CameraHolder(this);
			cameraHolder.setCallBack(this);
			content.addView(cameraHolder);
			stopCameraProgress();
		} catch (Exception e) {
			stopCameraProgress();
			new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							finish();
						}
					}, "温馨提示", "相机启动失败，请您重启手机，谢谢！", "确定", "", 0).show();
			e.printStackTrace();
		}

	}

	/**
	 * Button监听
	 */
	private void initOnClick() {
		lampBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraHolder.setLamp(lampBtn);
			}
		});

		graphBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses inside the LastClickTime window are ignored. An accepted press then
				// sleeps 500 ms on the UI thread before capturing.
				if (!LastClickTime.isFastDoubleClick_2_5()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// pictype is saved here for onPictureData, which reads picTypes and
					// prompt_text by this index.
					pictype = viewPager.getCurrentItem();

					if ("10".equals(picTypes[pictype])) {
						try {
							// The per-case "sfznum" and "yhknum" flags are set to "1" when that
							// document is photographed. The retake and submit buttons reset them
							// to "0".
							spu.addAttribute(returnNewTask.getCaseNo()+"sfznum","1");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					if ("11".equals(picTypes[pictype])) {
						try {
							spu.addAttribute(returnNewTask.getCaseNo()+"yhknum","1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					LogUtil.i("PICTYPE", String.valueOf(pictype));
					tackPic();
					// 拍照时的传感器X、Y值
					_x = x;
					_y = y;
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						orientation = 1;
					} else {
						orientation = 0;
					}
					if (pictype == picTypes.length - 1) {
						havepic = true;
					}

				}

			}
		});
		rephotograph.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Retake deletes the stored photo of page current, restores the shutter
						// button and redraws the pager and dots from a fresh query.
						db.deletImage(returnNewTask.getTaskSerialNo(),
								returnNewTask.getCaseNo(),
								picTypes[current]);

						graphBtn.setVisibility(View.VISIBLE);
						rephotograph.setVisibility(View.GONE);
						hintTitle.setClickable(false);
						madapter.notifyDataSetChanged();
						changePager(db.queryAllPicPath(
								returnNewTask.getTaskSerialNo(),
								returnNewTask.getCaseNo(),"2"), current);
						bl_submitDialog = true;
						havepic = false;
						/**
						 * 点击重拍需要将对应的校验证件清空
						 */
						try {
							// Retaking an ID or bank page also clears its stored number and flag,
							// and puts back the page prompt.
							if ("10".equals(picTypes[current])) {
								spu.addAttribute(returnNewTask.getCaseNo()+"sfz","");
								spu.addAttribute(returnNewTask.getCaseNo()+"sfznum","0");
								hintTitle.setText(prompt_text[current]);
							}else if ("11".equals(picTypes[current])) {
							spu.addAttribute(returnNewTask.getCaseNo()+"yhk","");
							spu.addAttribute(returnNewTask.getCaseNo()+"yhknum","0");
							hintTitle.setText(prompt_text[current]);
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					

					}
				});

		backBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back stops the preview and returns RESULT_CANCELED to the caller.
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

				// A long press asks for confirmation, then opens the gallery picker with request
				// code 8, which onActivityResult handles.
				new MessageDialog(DocumentsCameraActivity.this,
						R.style.dialog, new MessageDialog.SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {

								lampBtn.setBackgroundResource(R.drawable.zzck_lamp);
								showPictures(8);

							}
						}, "温馨提示", "请确认是否进行本地选择图片，谢谢！", "是", "否", 1)
						.show();

				return true;
			}

		});

		submitPibtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Preference flags are written first; the SaveTask request with optType "2"
					// uses request code 120, which onSuccess handles.
					spu.addAttribute("panduan","3");
					spu.addAttribute("dz", "1");
					spu.addAttribute(returnNewTask.getCaseNo()+"sfznum", "0");
					spu.addAttribute(returnNewTask.getCaseNo()+"yhknum", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestVO request = new RequestVO();
				request.setFunctionName("SaveTask");
				SaveTaskVO task = new SaveTaskVO();
				task.setCaseNo(returnNewTask.getCaseNo());
				task.setMobile(returnNewTask.getMobile());
				task.setTaskSerialNo(returnNewTask.getTaskSerialNo());
				task.setTaskStatus(returnNewTask.getTaskStatus());
				task.setValidCode(spu.getAttribute("validCode"));
				task.setOptType("2");
				task.setTaskType("0");
				request.setSendData(task);
				sendData_sumbitCase(request, "正在提交案件，请稍后...", 120, ReturnNewTaskVO.class);
			}
		});

		cancelClaim.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// variables becomes 1 while the cancel confirmation is pending. Choosing "yes"
				// sends backp17 with code 10000, and "no" resets it to 0.
				variables = 1;
				mydialog = new MessageDialog(DocumentsCameraActivity.this,
						new MessageDialog.SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								sendData(sendP17Data(), "正在取消自助中，请稍后...",
										10000);
							}
						}, "温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", "是", "否",
						new MessageDialog.CancelOnClick() {

							@Override
							public void onCancelOnClick() {

								variables = 0;
							}
						});
				mydialog.show();
				System.out.println("变量" + variables);

			}

		});
		hintTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					// The label opens the number dialog only on ID ("10") and bank ("11") pages,
					// prefilled with the stored value.
					if ("10".equals(
							picTypes[viewPager.getCurrentItem()])) {
						showCardDialog("身份证号码：",
								spu.getAttribute(
										returnNewTask.getCaseNo()
												+ "sfz"));
					} else if ("11"
							.equals(picTypes[viewPager.getCurrentItem()])) {
						showCardDialog(
								"银行卡号码:",
								spu.getAttribute(returnNewTask
										.getCaseNo() + "yhk"));
					}

				
			}
		});
	}

	/**
	 * 拍照
	 */
	private void tackPic() {
		try {

			// On failure the holder is dropped. The dialog's confirm clears content and calls
			// initPreview again to build a new preview.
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
			new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							content.removeAllViews();
							content = (FrameLayout) findViewById(R.id.content_2);
							initPreview();
						}
					}, "温馨提示", "相机异常，系统自动重启相机，如果再次拍照失败，请重启手机", "确定", "", 0).show();

		}

	}

	/**
	 * 点击图片进行放大
	 */
	private void showPicturePopupWindow() {
		LayoutInflater pic_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Builds the enlarge popup. Its cancel button stores "1" under the case number plus "e".
		View pic_layout = pic_inflater.inflate(R.layout.zzck_chassis_popup, null);
		popiv = (ImageView) pic_layout.findViewById(R.id.pop_iv);
		popup_cancle = (Button) pic_layout.findViewById(R.id.popup_cancle);

		popup_cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupCancelFlag = String.valueOf(1);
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
		int height_1 = (int) (screenHeight * 0.8);
		// Both popup dimensions come from the screen height. For example, a height of 1080 gives a
		// height of 864 and a width of 1630.
		int width_1 = (int) (screenHeight * 1.51);
		PicPopWindow.setWidth(width_1);
		PicPopWindow.setHeight(height_1);

	}

	// 本地图片选择标记
	public void showPictures(int requestCode) {

		// Opens the media store image picker, and the result returns to onActivityResult with the
		// given request code.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	public RequestVO sendP17Data() { // 发送数据
		RequestVO request = new RequestVO();

		request.setFunctionName("backp17");
		BackP17VO backP17 = new BackP17VO();

		backP17.setCaseNo(returnNewTask.getCaseNo());
		backP17.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		// The cancel request carries the case and task serial with IfConnect "2" and an empty
		// message id.
		backP17.setIfConnect("2");
		backP17.setMessageId("");
		request.setSendData(backP17);

		return request;
	}

	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		super.onResultStr(reqestCode, resultStr);

		// Code 10000 is the cancel result: variables becomes 3 and confirming returns result code
		// 2. Code 404 is the silent data-collection call.
		if (reqestCode == 10000) {

			variables = 3;

			dialog = new MessageDialog(DocumentsCameraActivity.this,
					R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							setResultF(2);
						}
					}, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。", "确定", "", 0);

			dialog.show();

		} else if (reqestCode == 404) {

		} else {
			new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {

						}
					}, "温馨提示", getResources().getString(R.string.httpErrorInfo),
					"确定", "取消", 0).show();

		}
		// A 1010 result also reaches the generic error dialog above, because the first chain has
		// no branch for it.
		if (reqestCode == 1010) {
			LogUtil.i("手机拍照接口调用", "整个过程失败");

		}
	}

	/*
	 * 处理返回失败的数据
	 */
	@Override
	public void onFailure(int requestCode, String resultStr) {
		// A failed cancel offers three buttons. The left starts a phone call, the centre closes
		// the screen with result code 3, and the right does nothing.
		if (requestCode == 10000) {
			new ItemDialog(DocumentsCameraActivity.this,
					new ItemDialog.DialogOnItemOnClick() {

						@Override
						public void onItemOnClick(View view) {

							if (view.getId() == R.id.leftBtn) {

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								Uri data = Uri.parse("tel:" + "55501");
								intent.setData(data);
								startActivity(intent);
							} else if (view.getId() == R.id.centerBtn) {
								setResultF(3);
							} else if (view.getId() == R.id.rightBtn) {

							}
						}
					}, "温馨提示", resultStr).show();

		} else if (requestCode == 1010) {
			LogUtil.i("手机拍照接口调用", "上传失败");
		} else if (requestCode == 404) {

		} else {
			new MessageDialog(DocumentsCameraActivity.this, R.style.dialog,
					new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
						}
					}, "温馨提示", resultStr, "确定", "取消", 0).show();

		}

	}

	/**
	 * Stops the preview before finishing so the camera is released, and passes resultCode to the
	 * caller.
	 */
	public void setResultF(int resultCode) {
		if (cameraHolder != null) {
			cameraHolder.stopPreview();
		}
		cameraHolder = null;
		setResult(resultCode);
		System.gc();
		finish();
	}

	private DocumentsCameraAdapter madapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8 && resultCode == RESULT_OK) {// 本地图片

			try {
				// The type is taken from the page showing when the picker returns, and picType is
				// then read by the compression pipeline.
				picType = picTypes[viewPager.getCurrentItem()];
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(data.getData(), null, null, null,
						null);

				if (cursor.moveToFirst()) {
					// The file path and the DATE_TAKEN milliseconds come from the first cursor
					// row. An empty cursor skips the import silently.
					photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Long pTime = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					Date photoTm = new Date(pTime);
					saveImportImg(photoPath, photoTm);

					LogUtil.i(TAG, "photoPath=" + photoPath);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	String filePath = "";

	/**
	 * 本地照片导入
	 * 
	 * @param filePath
	 */
	public void saveImportImg(String filePath, Date photoTm) {
		// 校验时间
		this.filePath = filePath;
		String dateStr;
		// The EXIF date string is parsed but the result is not kept. The time check below uses
		// photoTm, the picker's DATE_TAKEN.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		try {
			ExifInterface mediaExif = new ExifInterface(
					filePath);
			dateStr = mediaExif
					.getAttribute(ExifInterface.TAG_DATETIME);
			if (dateStr != null && !"".equals(dateStr)) {
				sdf.parse(dateStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Date dateTime = photoTm;
		// An empty report time skips the time check entirely. Compression runs with locat 1, which
		// names the output from picType.
		if (("").equals(returnNewTask.getRptTime())) {
			if (picType.equals("10")) {
				startProgressDialog("图片压缩并识别中，请稍候...");
				System.out.println("图片压缩并识别中，请稍候...111111");
			} else if (picType.equals("11")) {
				startProgressDialog("图片压缩并识别中，请稍候...");
				System.out.println("图片压缩并识别中，请稍候...111111---");
			} else {
				startProgressDialog("正在压缩图片，请稍后...");
				System.out.println("正在压缩图片，请稍后...111111");
			}
			new Thread(new ZipPicture(filePath, 1)).start();
		} else {
			if (getRptTm() == null) {
				LogUtil.i("1111",
						compDate(dateTime, new Date(System.currentTimeMillis()))
								+ "-----------------");
				// The fallback check, used when the report time cannot be parsed, compares against
				// now with a 60-minute tolerance. For example, a photo taken 45 minutes ago passes
				// and one taken 60 minutes ago is rejected.
				if (Math.abs(compDate(dateTime, new Date())) >= (difTime + 30)) {
					new MessageDialog(DocumentsCameraActivity.this,
							R.style.dialog, new MessageDialog.SubmitOnClick() {

								@Override
								public void onSubmitOnClick() {
								}
							}, "温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定", "", 0)
							.show();
					return;
				}
			} else {
				LogUtil.i("1111",
						compDate(dateTime, getRptTm()) + "-----------------");
				// Photos taken difTime (30) minutes or more before or after the report time are
				// rejected; 29 minutes passes.
				if (Math.abs(compDate(dateTime, getRptTm())) >= difTime) {
					new MessageDialog(DocumentsCameraActivity.this,
							R.style.dialog, new MessageDialog.SubmitOnClick() {

								@Override
								public void onSubmitOnClick() {
								}
							}, "温馨提示", "请选择报案时间前后30分钟拍照的照片", "确定", "", 0)
							.show();
					return;
				}
			}
			if (picType.equals("10")) {
				startProgressDialog("图片压缩并识别中，请稍候...");
				System.out.println("图片压缩并识别中，请稍候...22222");
			} else if (picType.equals("11")) {
				startProgressDialog("图片压缩并识别中，请稍候...");
				System.out.println("图片压缩并识别中，请稍候...22222-----");
			} else {
				startProgressDialog("正在压缩图片，请稍后...");
				System.out.println("正在压缩图片，请稍后...22222");
			}
			new Thread(new ZipPicture(filePath, 1)).start();
		}

	}

	/**
	 * Returns the whole minutes from date1 to date2, negative when date1 is later. The day, hour
	 * and minute parts add back to the millisecond difference divided by 60000 and truncated. For
	 * example, 90 minutes 30 seconds gives 0 days, 1 hour and 30 minutes, which is 90.
	 */
	public long compDate(Date date1, Date date2) {
		long diff = date2.getTime() - date1.getTime();// 这样得到的差值是毫秒级别
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
				* (1000 * 60 * 60))
				/ (1000 * 60);
		return minutes + (days * 24 + hours) * 60;
	}

	public Date getRptTm() {
		// Report time must be "yyyy-MM-dd HH:mm:ss". On a parse failure this returns null, which
		// selects the now-based check in saveImportImg.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date rptTime = null;
		try {
			rptTime = sdf.parse(returnNewTask.getRptTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rptTime;
	}

	@Override
	public void onPictureData(byte[] data, int dataType) {
		File file = null;
		// The JPEG is written only when the SD card is present. file stays null otherwise, and the
		// check below then stops the pipeline.
		if (SDCardUtil.isSdcardExists()) {
			FileOutputStream os = null;
			String fileName = "";
			// 保存图片
			picType = picTypes[pictype];
			// The type and prompt are fixed here from the index saved at the shutter press.
			picName = prompt_text[pictype];
			fileName = fileUtils.getPicName(returnNewTask, picType);
			LogUtil.i("fileName", fileName);
			try {
				file = new File(new FileUtils().getImageTempPath(), fileName);
				os = new FileOutputStream(file);
				os.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

	 	}

		LogUtil.i(TAG, "照片旋转前");
		if (file == null) { // 存储卡未挂载时照片无处保存
			new MessageDialog(DocumentsCameraActivity.this, R.style.dialog, null, "温馨提示", "当前内存卡不可用，不能进行拍照", "确定", "", 0).show();
			return;
		}
		// filePath now points at the raw capture. zipPicture later streams this field, not its own
		// argument, to the recognition endpoint.
		filePath = file.getAbsolutePath();
		if (rotateDialog != null) {
			rotateDialog.show();
		}

		// Rotation runs off the UI thread. Its result path comes back as message 12, which starts
		// compression.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = rotatePic(filePath);
				msg.what = 12;
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 10 carries the zipPicture result. A value of "0" means compression or
			// watermarking produced no file, so the pager is not refreshed.
			if (msg.what == 10) {
				stopProgressDialog();

				graphBtn.setVisibility(View.GONE);
				rephotograph.setVisibility(View.VISIBLE);
				hintTitle.setClickable(true);
				if (pictype == pics.length - 1) {
					graphBtn.setVisibility(View.GONE);
					rephotograph.setVisibility(View.VISIBLE);
				}
				if (!"0".equals(msg.obj)) {
					madapter.notifyDataSetChanged();
					changePager(db.queryAllPicPath(
							returnNewTask.getTaskSerialNo(),
							returnNewTask.getCaseNo(),"2"), current);
					int total = db.DocumentpicNo(
							returnNewTask.getTaskSerialNo(),
							returnNewTask.getCaseNo(),"2");
					// Ordinary pages advance to the next page after a photo is stored. ID and bank
					// pages, and the last photo, stay put and run MyJsonTask1 to show the number
					// dialog.
					if (total < pics.length && !picType.equals("10") && !picType.equals("11")) {
						viewPager.setCurrentItem(
								viewPager.getCurrentItem() + 1, true);
					} else {
						new MyJsonTask1().execute();
					}
					// On the last page the pager cannot move, so no page change reaches
					// onPageSelected. set() is called directly to refresh buttons and the label.
					if (viewPager.getCurrentItem() == pics.length - 1) {
						set(viewPager.getCurrentItem());
					}
					if (total == pics.length) {
						graphBtn.setVisibility(View.GONE);
						rephotograph.setVisibility(View.VISIBLE);
						submitPibtn.setVisibility(View.VISIBLE);
					} else {
						submitPibtn.setVisibility(View.GONE);
					}
				}
				// The shutter was disabled when compression started and is re-enabled here
				// whatever the result.
				graphBtn.setClickable(true);
			} else if (msg.what == 12) {

				// Message 12 carries the rotated or original path. Compression uses locat 0, which
				// keeps that file's name for the output.
				if (rotateDialog != null && rotateDialog.isShowing()) {
					rotateDialog.dismiss();
				}
				String filePath = (String) msg.obj;
				if (picType.equals("10")) {
					startProgressDialog("图片压缩并识别中，请稍候...");
					System.out.println("图片压缩并识别中，请稍候...333333");
				} else if (picType.equals("11")) {
					startProgressDialog("图片压缩并识别中，请稍候...");
					System.out.println("图片压缩并识别中，请稍候...333333-----");
				} else {
					startProgressDialog("正在压缩图片，请稍后...");
					System.out.println("正在压缩图片，请稍后...333333");
				}
				displayBriefMemory("保存照片前");
				new Thread(new ZipPicture(filePath, 0)).start();

				graphBtn.setClickable(false);
			}
		};
	};

	@Override
	public void onMsg(int msgId, String msg) {
	}

	@Override
	public void onVideoData(byte[] data, int dataType) {
	}

	/**
	 * Runs zipPicture off the UI thread and posts its returned path, or "0", to mHandler as
	 * message 10.
	 */
	public class ZipPicture implements Runnable {
		private String filePath;
		private int locat;

		public ZipPicture(String filePath, int locat) {
			this.filePath = filePath;
			this.locat = locat;
		}

		@Override
		public void run() {
			String resultStr = zipPicture(new File(filePath), locat);
			Message msg = new Message();
			msg.what = 10;
			msg.obj = resultStr;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 旋转相片的角度
	 * 
	 * @param filePath
	 * @return 旋转后的图片路径
	 */
	public String rotatePic(String filePath) {
		EstarImage estar = new EstarImage();
		String outPath = filePath + "_outtemp.jpg";
		String strPath = filePath;
		try {
			// The first mapping turns the EXIF degree into a rotation amount. 270 becomes 90, 90
			// becomes 270, 180 stays 180, and anything else gives 0.
			int jiaodu = ImageViewUtil.readPictureDegree(filePath);
			int roud;
			if (jiaodu == -1) {
				// 系统不能获取原图旋转角度
				roud = 0;
			} else if (jiaodu == 0) {

				// 系统默认角度为0
				roud = 0;
			} else if (jiaodu == 270) {

				// 系统默认角度为270
				roud = 90;
			} else if (jiaodu == 90) {

				// 系统默认角度为90
				roud = 270;
			} else if (jiaodu == 180) {
				roud = 180;
			} else {
				roud = 0;
			}
			LogUtil.i("1111", "y=" + y);
			// In landscape the saved tilt overrides EXIF. A y above 6 or below -6 picks 90 or 270,
			// swapped when cameraPosition is not 1. An x below -5 picks 180.
			if (orientation == 1) {
				if (_y > 6) {
					jiaodu = 90;
					if (cameraHolder.cameraPosition == 1) {
						roud = 90;
					} else {
						roud = 270;
					}
				} else if (_y < -6) {
					jiaodu = 270;
					if (cameraHolder.cameraPosition == 1) {
						roud = 270;
					} else {
						roud = 90;
					}
				} else if (_x < -5) {
					jiaodu = 180;
					roud = 180;
				}
			} else {
				// In portrait with the device roughly level (y between -3 and 3), an EXIF degree
				// of 0 forces a 90 rotation and an EXIF degree of 90 cancels rotation. For
				// example, y=1 with EXIF 0 writes "<path>_outtemp.jpg".
				if (_y > -3 && _y < 3) {

					if (jiaodu == 0) {
						jiaodu = 90;
						roud = 90;
					} else if (jiaodu == 90) {
						jiaodu = 0;
					}
				}
			}
			// A degree of 0 or -1 returns the original path with no rewrite. A failed rotation, or
			// any exception, also keeps the original path.
			if (jiaodu == -1) {
				return strPath;
			} else if (jiaodu == 0) {
				return strPath;
			} else if (estar.RotateJpegFile(strPath, outPath, roud, strPath
					+ "_temp1.jpg", strPath + "_temp2.jpg") == 1) {
				File fileTemp1 = new File(strPath + "_temp1.jpg");
				File fileTemp2 = new File(strPath + "_temp2.jpg");
				fileTemp1.delete();
				fileTemp2.delete();
				return outPath;
			} else {
				return strPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return strPath;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return strPath;
	}

	/**
	 * 压缩照片并添加水印
	 * 
	 * @param file
	 * @param locat
	 */
	public String zipPicture(File file, int locat) {
		FileUtils fu = new FileUtils();
		String outPathbefor = "";
		String fileName = "";
		// locat 1 (an import) names the output from task and type. locat 0 reuses the input file
		// name, which may end in "_outtemp.jpg".
		if (locat == 1) {
			fileName = fileUtils.getPicName(returnNewTask, picType);
			outPathbefor = fu.getImageDataZipPath() + fileName;
		} else {
			outPathbefor = fu.getImageDataZipPath() + file.getName();
		}
		int code = -2;
		EstarImage estar = new EstarImage();
		displayBriefMemory("压缩图片前");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image bounds are decoded here, so no full bitmap is loaded just to read the
		// size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int picWidth = options.outWidth;
		int picHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		try {
			// The longer side is scaled to 1200 and the other side keeps the ratio, at quality 85.
			// For example, 4000x3000 becomes 1200x900 and 3000x4000 becomes 900x1200.
			if (picWidth > picHeight) {
				code = estar.CompressPictureByResolution2(file.getAbsolutePath(),
						outPathbefor, 1200, (1200 * picHeight / picWidth), 85,
						0);
			} else {
				code = estar.CompressPictureByResolution2(file.getAbsolutePath(),
						outPathbefor, (1200 * picWidth / picHeight), 1200, 85,
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		displayBriefMemory("压缩图片后");
		File file2 = new File(outPathbefor);
		// 压缩失败时使用原图路径
		if (!file2.exists()) {
			outPathbefor = file.getAbsolutePath();
		}
		displayBriefMemory("添加水印前");


		/*
		 * 判断如果是身份证或银行卡就走识别发送识别的的接口,获取证件号码
		 */
		if (picType.equals("10")) {
			System.out.print("正在发送请求！");
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			try {
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// 允许Input、Output，不使用Cache
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				// 使用POST方法
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; "
						+ "name=\"file1\";filename=\"" + photoPath + "\"" + end);
				ds.writeBytes(end);

				// filePath路径下的图片
				FileInputStream fStream = new FileInputStream(filePath);
				System.out.print("已经找到数据正在发送！");
				int bufferSize = 1024 * 10;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}

				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

				fStream.close();
				ds.flush();
				InputStream is = con.getInputStream();// 调用HttpURLConnection对象的getInputStream()

				String response = inputStreamToString(is, "utf-8");
				System.out.println(response+"oooooo");

				// A body of exactly "null" means nothing was recognized. Otherwise MyJsonTask
				// stores id_number, and the handler's MyJsonTask1 then shows it for confirmation.
				if (!response.equals("null")) {

					JSONObject jsonObject = new JSONObject(response);

					String id_number = jsonObject.getString("id_number");
					person = new IdentityCard();
					person.setId_number(id_number);
					System.out.println(person.getId_number());
					new MyJsonTask().execute();

				} else {
					 new MyJsonTask1().execute();

					System.out.println("-----------------------------------------------------");
				}
			
				System.out.println("上传成功");
				ds.close();
			} catch (Exception e) {
				System.out.print("网络出现异常！");
				System.out.println("上传失败");
				e.printStackTrace();
			}

			System.out.println("身份证+++++++++++++++");
		}
		// Same multipart exchange as the ID branch, against the bank card endpoint, reading
		// card_number from the reply.
		if (picType.equals("11")) {
			System.out.print("正在发送请求！");
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			try {
				URL url = new URL(actionUrl1);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// 允许Input、Output，不使用Cache
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				// 使用POST方法
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; "
						+ "name=\"file1\";filename=\"" + photoPath + "\"" + end);
				ds.writeBytes(end);

				// filePath路径下的图片
				FileInputStream fStream = new FileInputStream(filePath);
				System.out.print("已经找到数据正在发送！");
				int bufferSize = 1024 * 10;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}

				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

				fStream.close();
				ds.flush();
				InputStream is = con.getInputStream();// 调用HttpURLConnection对象的getInputStream()

				String response = inputStreamToString(is, "utf-8");
				System.out.println(response+"oooooo");

				if (!response.equals("null")) {

					JSONObject jsonObject = new JSONObject(response);

					String card_number = jsonObject.getString("card_number");
					bankCard = new BankCard();
					bankCard.setCard_number(card_number);
					System.out.println(bankCard.getCard_number());
					new MyJsonTask().execute();

				} else {
					 new MyJsonTask1().execute();

					System.out.println("-----------------------------------------------------");
				}
			
				System.out.println("上传成功");
				ds.close();
			} catch (Exception e) {
				System.out.print("网络出现异常！");
				System.out.println("上传失败");
				e.printStackTrace();
			}

			System.out.println("身份证+++++++++++++++");
		}

		ImageCanvas canvas = new ImageCanvas(DocumentsCameraActivity.this);
		// The watermark is applied to the compressed path, or the original if compression left no
		// file, with the mobile, type, locat and prompt as inputs.
		canvas.watermarkBitmap(outPathbefor,
				"",
				22,// 字体大小
				"11",// 相机参数
				"", "", DateUtils.getDateSerial(), returnNewTask.getMobile(),
				picType, locat, picName);

		/////////////// 照片上传///////////////////////////////
		sendData(
				installRequestVO(returnNewTask.getCaseNo(), picType,
						returnNewTask.getTaskSerialNo(), picName),
				"正在加载数据，请稍后...", 1010,
				ReturnNewTaskVO.class,false);

		// A compressor code of 0 is treated as failure and "0" is returned, so the handler skips
		// the refresh. Otherwise the record is saved only if the output file exists.
		if (code == 0) {
			outPathbefor = "0";
		} else {
			displayBriefMemory("添加水印后");

			File file2Path = new File(outPathbefor);
			if (file2Path.exists()) {
				saveImage(file, outPathbefor, locat);
			} else {
				outPathbefor = "0";
			}
		}
		return outPathbefor;
	}

	/**
	 * Reads the stream in 1 KB chunks, decoding each chunk on its own. Returns "" for a null
	 * stream or on any exception, which makes the later JSON parse throw into the caller's catch.
	 */
	private static String inputStreamToString(InputStream is, String encoding) {
		String res = "";
		try {
			byte[] data = new byte[1024];
			int length = -1;
			if (is != null) {
				while ((length = is.read(data, 0, 1024)) != -1) {
					res += new String(data, 0, length, encoding);
					System.out.println(res+"res");
				}
			} else {
				res = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("Exception: " + e);
			res = "";
		}
		return res;

	}
	
	/**
	 * The background step does nothing. onPostExecute stores the recognized number for the current
	 * type, and it needs person or bankCard to have been set first.
	 */
	class MyJsonTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (picType.equals("10")) {
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"sfz", person.getId_number());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				}

			if (picType.equals("11")) {
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"yhk", bankCard.getCard_number());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			}
		}

	/**
	 * Shows the stored number in the label when there is one, then always opens the card dialog
	 * for the user to confirm or edit it.
	 */
	class MyJsonTask1 extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (picType.equals("10")) {
				if (spu.getAttribute(returnNewTask.getCaseNo() + "sfz") != null) {
					hintTitle.setText("身份证号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "sfz")+ ",点击请修改");
				}
				
				showCardDialog("身份证号码：", spu.getAttribute(returnNewTask.getCaseNo()+ "sfz"));
				}
			if (picType.equals("11")) {			
			if (spu.getAttribute(returnNewTask.getCaseNo()+"yhk") != null)  {
					
						hintTitle.setText("银行卡号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "yhk")+ ",点击请修改");
					
					
				}
				
				showCardDialog("银行卡号码：", spu.getAttribute(returnNewTask
						.getCaseNo() + "yhk"));
		
			}

		}
	}
	
	/**
	 * Returns its first argument unchanged. On the UI thread it dismisses ppw if showing, or else
	 * shows it centered when the result is "0" and the activity is not finishing.
	 */
	class showDlage extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (ppw.isShowing()) {
				ppw.dismiss();
			} else if (result.equals(String.valueOf(0))) {
				if (!isFinishing()) {
					ppw.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
							.getChildAt(0), Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	/**
	 * 保存照片存储的路径
	 * 
	 * @param file
	 * @param resultStr
	 */
	public void saveImage(File file, String resultStr, int locat) {
		if (returnNewTask == null) {
			returnNewTask = new ReturnNewTaskVO();
		}
		String fileName = "";
		if (locat == 1) {
			// The stored name drops the "_outtemp.jpg" suffix. For example, "a.jpg_outtemp.jpg"
			// becomes "a.jpg". locat 1 takes it from the compressed file, and locat 0 from the
			// source.
			fileName = new File(resultStr).getName().replace(
					"_outtemp.jpg", "");
		} else {
			fileName = file.getName().replaceAll("_outtemp.jpg", "");
		}
		SavePicVO savePicVO = new SavePicVO();
		savePicVO.setCaseNo(returnNewTask.getCaseNo());
		savePicVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		// Task status 4 and optType 2 match the rows queried by the pager and reset in initData.
		savePicVO.setTaskStatus("4");
		savePicVO.setTaskType("0");
		savePicVO.setPhoneTime(DateUtils.getDateSerial());
		savePicVO.setPicType(picType);
		// picPath is the activity's filePath field, the raw capture or imported file. zipPath is
		// the compressed, watermarked file.
		savePicVO.setPicPath(filePath);
		savePicVO.setZipPath(resultStr);
		savePicVO.setOptType("2");
		savePicVO.setPicName(fileName);
		savePicVO.setLatiude(EstarApplication.latitude);
		savePicVO.setLongitude(EstarApplication.longitude);
		savePicVO.setMobile(returnNewTask.getMobile());
		savePicVO.setObjectName(returnNewTask.getObjectName());
		db.addImage(savePicVO, picType);
	}

	/**
	 * Builds the TakePhoto notice sent by zipPicture. It carries only identifiers, type and
	 * prompt, not image data.
	 */
	private RequestVO installRequestVO(String caseNo, String picType,
			String taskSerialNo, String picName) {
		RequestVO request = new RequestVO();
		TakePhoneVO takePhoneVO = new TakePhoneVO();
		takePhoneVO.setCaseNo(caseNo);
		takePhoneVO.setPicType(picType);
		takePhoneVO.setTaskSerialNo(taskSerialNo);
		takePhoneVO.setPicName(picName);
		request.setSendData(takePhoneVO);
		request.setFunctionName("TakePhoto");
		return request;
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

	
	private void set(int position) {
		displayBriefMemory("滑动后");
		String picType = picTypes[position];
		// A stored photo for the page switches the controls to retake and makes the label
		// clickable. Without one the preview and shutter button are shown.
		if (db.isExistsPic(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(),picType,"2")) {
			graphBtn.setVisibility(View.GONE);
			rephotograph.setVisibility(View.VISIBLE);
			hintTitle.setClickable(true);
			havepic = true;
			if ("10".equals(picTypes[position])) {
				if (!"".equals(spu.getAttribute(returnNewTask.getCaseNo()+ "sfz"))
						&& spu.getAttribute(returnNewTask
								.getCaseNo() + "sfz") != null) {
					hintTitle.setText("身份证号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "sfz")+ ",点击请修改");
				} else {
					hintTitle.setText("身份证号码，点击请修改");
				}
			}
			if ("11".equals(picTypes[position])) {
				if (!"".equals(spu.getAttribute(returnNewTask.getCaseNo()
						+ "yhk"))
						&& spu.getAttribute(returnNewTask
								.getCaseNo() + "yhk") != null) {
					hintTitle.setText("银行卡号码" + spu.getAttribute(returnNewTask.getCaseNo()+ "yhk")+ ",点击请修改");
				} else {
					hintTitle.setText("银行卡号码，点击请修改");
				}
			}
			LogUtil.i("判断是否有图片", "有");
		} else {
			havepic = false;
			content.setVisibility(View.VISIBLE);
			graphBtn.setVisibility(View.VISIBLE);
			rephotograph.setVisibility(View.GONE);
			LogUtil.i("判断是否有图片", "没有");
			hintTitle.setClickable(false);
		}
		// The dot row is redrawn with a fresh query so a page photographed elsewhere shows as
		// blue.
		changePager(db.queryAllPicPath(returnNewTask.getTaskSerialNo(),
				returnNewTask.getCaseNo(),"2"), position);
		// This chain runs last, so it decides the label. On a photographed ID or bank page with no
		// saved number, the text set above is replaced by the page prompt.
		if ( Integer.parseInt(picTypes[position]) == 10
				&& spu.getAttribute(returnNewTask
						.getCaseNo() + "sfz") != null
				&& !"".equals(spu.getAttribute(returnNewTask
						.getCaseNo() + "sfz"))) {
			hintTitle.setText("身份证号码"+ spu.getAttribute(returnNewTask.getCaseNo()+ "sfz")+ ",点击请修改");
		} else if ( Integer.parseInt(picTypes[position]) == 11
				&& spu.getAttribute(returnNewTask
						.getCaseNo() + "yhk") != null
				&& !"".equals(spu.getAttribute(returnNewTask
						.getCaseNo() + "yhk"))) {
			hintTitle.setText("银行卡号码" + spu.getAttribute(returnNewTask.getCaseNo()+ "yhk")+ ",点击请修改");
		} else {
			hintTitle.setText(prompt_text[position]);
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
		// Code 120 is the SaveTask reply. It starts the data-collection post, sets variables to 2
		// and records the case state and page count in preferences.
		if (requestCode == 120) {
			String requestType = "CZN";
			String content = getContentStr();
			LogUtil.f("DataCollection", "发送信息采集数据" + content);
			System.out
					.println("sc=========content=========" + content);
			new CollUserAction().execute(getEnvironment(), requestType,
					content);

			variables = 2;

			try {

				spu.addAttribute(returnNewTask.getCaseNo()+"g", 2+ "");
				spu.addAttribute("pics_lenth", pics.length + "");

			} catch (Exception e) {
				try {
					spu.addAttribute(returnNewTask.getCaseNo()+"g", 2+ "");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

			messageDialog1 = new MessageDialog(DocumentsCameraActivity.this,
					R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {

							// Confirming success opens UploadPicturesActivity with the task and
							// page count, then returns result code 1.
							Intent intent = new Intent(
									DocumentsCameraActivity.this,
									UploadPicturesActivity.class);
							intent.putExtra("returnNewTask",
									returnNewTask);
							intent.putExtra("countpic", pics.length);

							startActivity(intent);

							setResult(1);

							finish();

						}
					}, "温馨提示", ResoursUtil.getString(this,
							R.string.submit_ok1), "确定", "取消", 0);

			messageDialog1.show();
		}
		if (requestCode == 1010) {
			LogUtil.i("手机拍照接口调用", "成功");
		}
	}

	private String getContentStr() {
		Content content = new Content();
		// reportno falls back to the stored preference only when it is null. An empty string from
		// the task is kept.
		if (reportno == null) {
			reportno = new SharedPreferencesUtil(this).getAttribute("reportno", "");
		}
		content.setBranchCode(reportno);//反写的报案号
		LogUtil.i("content", "reportno =" + content.getBranchCode());
		// Fields are joined with " || " and a trailing " ||", so the result always has eight
		// fields.
		String contentStr = content.getDate() + " || " + content.getMark()
				+ " || " + content.getCategory() + " || "
				+ content.getSubcategory() + " || " + content.getUserCode()
				+ " || " + content.getBranchCode() + " || "
				+ content.getCompanyCode() + " || " + content.getExpand()
				+ " ||";
		LogUtil.i("content", contentStr);
		return contentStr;
	}

	private String getEnvironment() {
		String address = AndroidHttpServer.getHttpUrl("httpUrl");
		String ft = "http://203.0.113.10/claim/mobileServlet";
		String sit = "http://203.0.113.11/claim/mobileServlet";
		String product = "http://survey.example/claim/mobileServlet";
		// The configured URL is matched against three known values, two of which both map to SIT.
		// An unmatched or empty URL returns whatever environment was set before, which is null at
		// first.
		if (address != null && !("").equals(address)) {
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

	class CollUserAction extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Context context = getApplicationContext();
			AndroidHttpServer hhttp = new AndroidHttpServer(context);
			// Posts params[1] and params[2] to the collection URL for the collection environment.
			return hhttp.MyPost(CollectUrl.getCollectUrl(CollectUrl
					.getEnvironment()), params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);
					// A result of "200" reports flag 1 and anything else flag 0. A null result
					// reports flag 0 with a failure text, and all three use code 404, which the
					// result handlers ignore.
					if ("200".equals(jobj.getString("result"))) {
						String flag = String.valueOf(1);

						sendData(installCommon(flag,
								CollectUrl.getCollectUrl(CollectUrl
										.getEnvironment()), "" + jobj.get("data")),
								"", 404,ReturnNewTaskVO.class,false);

						LogUtil.i("collect",
								"发送成功，链接+"
										+ CollectUrl
												.getCollectUrl(CollectUrl
														.getEnvironment())
										+ result);
					} else {
						String flag = String.valueOf(0);
						sendData(installCommon(flag,
								CollectUrl.getCollectUrl(CollectUrl
										.getEnvironment()), "" + jobj.get("data")),
								"", 404,ReturnNewTaskVO.class,false);
						LogUtil.i("collect",
								"发送成功，链接+"
										+ CollectUrl
												.getCollectUrl(CollectUrl
														.getEnvironment())
										+ result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String flag = String.valueOf(0);
				sendData(installCommon(flag,
						CollectUrl.getCollectUrl(CollectUrl.getEnvironment()),
						"请求失败"), "", 404,ReturnNewTaskVO.class,false);
				LogUtil.i("collect",
						"发送成功，链接+"
								+ CollectUrl.getCollectUrl(CollectUrl
										.getEnvironment()) + result);
			}
		}

	}

	public RequestVO installCommon(String flag, String param1, String param2) {
		String type = String.valueOf(1);
		String operationType = "";
		// type is always "1" here, so operationType is always "B6".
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
	 * Builds a MendPic request with a fixed case number and an empty task serial.
	 */
	public RequestVO GetReshoot() { // 发送数据
		SavePicVO savePicVO = new SavePicVO();
		savePicVO.setCaseNo("001");
		savePicVO.setTaskSerialNo("");
		RequestVO requestVO = new RequestVO();
		requestVO.setSendData(savePicVO);
		requestVO.setFunctionName("MendPic");
		return requestVO;
	}

	class Reshoot extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Context context = getApplicationContext();
			AndroidHttpServer hhttp = new AndroidHttpServer(context);
			return hhttp.MyPost(getEnvironment(), params[1],
					params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject object = new JSONObject(result);

					// Only a "200" result sends the MendPic request, with code 10086.
					if ("200".equals(object.getString("result"))) {
						sendData(GetReshoot(), "",
								10086);
					} else {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	public class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// 锁屏
			action = intent.getAction();

			// Any broadcast delivered to this receiver stops the preview and closes the activity.
			if (cameraHolder != null) {
				cameraHolder.stopPreview();
			}

			System.gc();
			finish();
		}
	};

	SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent se) {
			// Only x and y are kept for rotatePic; z is read but not stored.
			x = se.values[SensorManager.DATA_X];
			y = se.values[SensorManager.DATA_Y];
			float z = se.values[SensorManager.DATA_Z];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Toggles ppw: it dismisses it if showing, or else shows it centered only when no
			// photo is stored yet.
			int total = db.DocumentpicNo(
					returnNewTask.getTaskSerialNo(),
					returnNewTask.getCaseNo(),"2");
			if (ppw.isShowing()) {
				ppw.dismiss();
			} else {
				if (total < 1) {
					ppw.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
							.getChildAt(0), Gravity.CENTER, 0, 0);
				}
			}
		}
	};
	private PopupWindow ppw;

}
