/*
 * Collects a phone number and an authorization code, trims and validates them, and sends a login
 * request through the inherited sendData. On success, the trimmed values from the last click go to
 * CpicClaimActivity, started for a result. This screen closes only when that activity returns
 * result code 1. A global-layout listener on the root layout scrolls it so the code field stays
 * above the soft keyboard. Validation messages share one Toast, which is cancelled on leaving the
 * screen. Failures and result strings are shown in a MessageDialog.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.LandingVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.SDCardUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.view.MessageDialog;

import com.fenrimex.cmp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 登录页面
 */

public class LandingActivity extends BaseActivity {

	/**
	 * Request code handed to sendData; the callbacks below do not branch on requestCode, so any
	 * success is treated as login.
	 */
	private static final int LOGIN = 0 ;

    private TextView title ;
    private ImageView carphotoimaged;
    private LinearLayout back_layout ;
    private EditText et_phone_no ;
    private EditText et_authorization_code ;
    private Button btn_Login ;
    private String validCode;
	private String mobile;
	/**
	 * The trimmed field texts, which are checked, sent and later forwarded; mobile and validCode
	 * keep the raw text.
	 */
	private String trimmedMobile;
	private String trimmedValidCode;
	private String environment;

	/**
	 * Assigned in onCreate after the listeners are attached; the login click reads it, which can
	 * only run after onCreate returns.
	 */
	SharedPreferencesUtil spu ;

	//软键盘
	private static final int KEYBOARD_SHOW = 0x10;

	private static final int KEYBOARD_HIDE = 0x20;

	private static final String TAG = "KeyboardLayoutTAG";


	//toast显示时间
	private int TOAST_TIME=2000;
	private Toast mToast;
	private int mLoginBottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Must come before setContentView, otherwise the platform throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zzck_activity_landing);

		// initView must run first, because initClick attaches listeners to the views it looks up.
		initView();
        initClick();

		spu = new SharedPreferencesUtil(LandingActivity.this);

		final LinearLayout mRoot = (LinearLayout) findViewById(R.id.parents);
		final EditText mCodeField = (EditText) findViewById(R.id.et_authorization_code);
		controlKeyboardLayout(mRoot,mCodeField);
    }

	//软键盘弹出时推动布局上移
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		// Runs on every global layout pass, so each keyboard show or hide re-evaluates the scroll.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();

						// 获取root在窗体的可视区域
						root.getWindowVisibleDisplayFrame(rect);

						// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
						int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

						// 若不可视区域高度大于100，则键盘显示
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];

							// 获取scrollToView在窗体的坐标
							scrollToView.getLocationInWindow(location);

							// 计算root滚动高度，使scrollToView在可见区域的底部
							int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;

							root.scrollTo(0, srollHeight);

						} else {

							// 键盘隐藏
							root.scrollTo(0, 0);

						}
					}
				});
	}

	private void initClick() {

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// Cancels a pending validation toast so it does not stay on screen after this
				// activity closes.
				cancelToast();
                finish() ;
            }
        });

        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is reread on every click, so edits made after a failed check are picked
                // up.
                mobile = et_phone_no.getText().toString() ;
                validCode = et_authorization_code.getText().toString() ;
				trimmedMobile = trim(mobile);
				trimmedValidCode = trim(validCode);
				LogUtil.i("去掉空格",trimmedMobile);

				// Checks run on the trimmed text that is sent, in this order, and stop at the first
				// failure, moving focus to that field; the lengths are minimums only.
				if("".equals(trimmedMobile)){
                    showToast("手机号不能为空！");
                    et_phone_no.requestFocus();
                }else if(trimmedMobile.length()<11){
                    showToast("手机号必须为11位数字！");
                    et_phone_no.requestFocus();
                }else if("".equals(trimmedValidCode)){
                    showToast("授权码不能为空！");
                    et_authorization_code.requestFocus();
                }else if(trimmedValidCode.length()<6){
                    showToast("授权码必须为6位数字！");
					et_authorization_code.requestFocus();
				}else{

                    // sendData receives the trimmed values, the progress text and LandingVO.class.
                    RequestVO requestVO = installRequestVO(trimmedMobile, trimmedValidCode);
                    sendData(requestVO,"正在登录，请稍后...",LOGIN, LandingVO.class);
                    try {
                        // Stores the raw, untrimmed code. If storing fails, the exception is
                        // printed and the request already sent still goes ahead.
                        spu.addAttribute("validCode",validCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/**
	 * Copies the named database file to the root of external storage in 1 KB chunks. Any error is
	 * printed, not thrown. Each stream that was opened is closed in the finally block, output
	 * first, even when opening the other failed.
	 */
	public void expData() {

		File file = getDatabasePath("cpic_sql.db");

		String copyPath = Environment.getExternalStorageDirectory() + "/cpic_sql.db";

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(file);
			fos = new FileOutputStream(copyPath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while (((len = fis.read(buffer)) != -1)) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
        carphotoimaged = (ImageView) findViewById(R.id.carphotoimage);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_backgroundphoto, carphotoimaged);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.self_claim);

        back_layout = (LinearLayout) findViewById(R.id.back_layout) ;

        et_phone_no = (EditText) findViewById(R.id.et_phone_no) ;
        et_authorization_code = (EditText) findViewById(R.id.et_authorization_code) ;
        btn_Login = (Button) findViewById(R.id.et_login) ;
    }

	/**
	 * Posts KEYBOARD_SHOW when the root view is more than 300 px taller than the title, otherwise
	 * KEYBOARD_HIDE. A message is sent on every layout pass, not only when the state changes.
	 */
	private void initData() {

		title.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						int heightDiff = title.getRootView().getHeight() - title.getHeight();

						if (heightDiff > 300) { // 高度差大于300，则说明此时键盘开启
							mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_SHOW));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_HIDE));
						}

					}
				});


	}

	/**
	 * Created with the no-argument constructor during activity construction, so it binds to the
	 * main thread's looper and may touch views. It hides the photo while the keyboard is shown and
	 * restores it otherwise.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case KEYBOARD_SHOW:
					carphotoimaged.setVisibility(View.GONE);
					break;

				case KEYBOARD_HIDE:
					carphotoimaged.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Wraps both values in a LandingVO and tags the request with the function name "login".
	 */
	private RequestVO installRequestVO(String mobile,String validCode) {
        RequestVO requestVO = new RequestVO() ;
        LandingVO landingVO = new LandingVO() ;
        landingVO.setMobile(mobile);
        landingVO.setValidCode(validCode);

        requestVO.setSendData(landingVO);
        requestVO.setFunctionName("login");
        return requestVO ;
    }

	// 去除首尾的空白字符
	private static String trim(String str) {
		int count;
		int start, end;
		char[] val = str.toCharArray();

		for (start = 0, count = str.length(), end = start + count; start < end; ) {
			if (val[start] <= ' ') {
				start++;
			} else {
				break;
			}
		}
		while ((start < end) && (val[end - 1] <= ' ')) {
			end--;
		}
		return ((start > 0) || (end < str.length())) ? str.substring(start, end) : str;
	}

    @Override
    public void onSuccess(int requestCode, DataVO dataVO) {
        // dataVO is not read here; the extras come from the fields set by the last login click.
        super.onSuccess(requestCode, dataVO);
        Intent intent = new Intent(this,CpicClaimActivity.class) ;
		Bundle bundle = new Bundle();
		bundle.putString("mobile",trimmedMobile);
		bundle.putString("validCode",trimmedValidCode);
		intent.putExtras(bundle);
        // Request code 0; onActivityResult closes this screen only on result code 1.
        startActivityForResult(intent,0);

		SDCardUtil.comSDCardSize(20L);
    }

    @Override
    public void onFailure(int requestCode, String messageStr) {
        super.onFailure(requestCode, messageStr);
		LogUtil.i("123123123123213",messageStr);
        // The submit callback is empty; the dialog only shows the failure text.
        new MessageDialog(LandingActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
			@Override
			public void onSubmitOnClick() {
			}
		},"登录失败",messageStr,"确定","",0).show();
    }

	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		super.onResultStr(reqestCode, resultStr);
		new MessageDialog(LandingActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
			@Override
			public void onSubmitOnClick() {
			}
		},"登录过程有问题",resultStr,"确定","",0).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK (-1), RESULT_CANCELED (0) and any other code leave the login screen open.
		if(resultCode == 1){
			finish();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the current one instead of queuing another.
	 */
	private void showToast(String text){
		if(mToast==null){
			mToast=Toast.makeText(this,text,TOAST_TIME);
		}else{
			mToast.setText(text);
			mToast.setDuration(TOAST_TIME);
		}
		mToast.show();
	}

	private void cancelToast(){
		if(mToast!=null){
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancelled before super, which finishes the activity.
		cancelToast();
		super.onBackPressed();
	}
}
