/*
 * Shows the live status of one submitted case and keeps it current by polling the server. onCreate
 * reads the case and its last status from the intent, renders the status text with tappable phone
 * links, and starts a five-second timer. Each tick reaches the main thread through mHandler and
 * sends a status query. Replies return through onSuccess, onResultStr and onFailure, which redraw
 * the text or open dialogs. Two shared flags decide what may appear: the "sx" preference gates
 * polling and the cancel, poll-result and failure dialogs, while dialog_bl gates the end-status
 * and picture-size dialogs.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.bean.TaskStatusVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.serviece.ImageService;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.ResoursUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.view.ItemDialog;
import cn.com.fenrimex.estar.view.MessageDialog;

import com.fenrimex.cmp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Request codes tie requests to replies: 105 marks timer polls, 1051 marks manual refreshes and
 * 10000 marks the cancel request. Each callback branches on these codes, and codes it does not
 * list get no handling from this class.
 */
public class CaseStateActivity extends BaseActivity {
	
	private RelativeLayout cancel_case_btn;
	private RelativeLayout manual_refresh_btn;
	
	private TextView progressTv;
	private TextView phone_No;
	private TextView subTitle;
	private TextView title;

	private ImageView carphotoimaged;
	SharedPreferencesUtil preferencesUtil;
	/**
	 * True while no status or picture-size dialog from this screen is waiting. It is set false
	 * when one is shown and back to true when it is confirmed, so polls that repeat the same end
	 * status do not stack dialogs.
	 */
	private boolean dialog_bl = true;
	
	private LinearLayout back_layout;
	private String supervisorPhone;
	private String surveyorCode;
	private String surveyorPhone;
	private MessageDialog messageDialogcsa;
	private MessageDialog messageDialog2;
	/**
	 * Holds the text of the last failed status query; messageDialog2's confirm handler reads it
	 * later to decide where to go.
	 */
	private String zhuangtai;
	private ReturnTaskStatus returnTask1;
	private String tasksubmitstatus;
	private String image_siez;
	private MessageDialog message;
	private ReturnNewTaskVO returnNewTask;
	private NewDBhelp dbHelp;

	/**
	 * One Timer thread runs refreshTime; both are cancelled in onDestroy so no new ticks are
	 * scheduled once the activity is gone.
	 */
	private Timer timer = new Timer();
	private RefreshTimer refreshTime = new RefreshTimer();
	/**
	 * Runs on the main thread, so the timer's background ticks can send requests and touch views
	 * from here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Polls only while "sx" is "0". Any dialog that sets "sx" to "1" pauses polling
				// until one of its buttons puts "0" back. The reply to this poll comes back with
				// request code 105.
				if ("0".equals(preferencesUtil.getAttribute("sx"))) {
					if ("0".equals(preferencesUtil.getAttribute("sx"))) {
						sendData_casestatus(setVO(), "正在查询案件状态，请稍等...", 105,
								ReturnTaskStatus.class, false);
					}
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_activity_casestate);
		
		// initView must run first because initData writes the title and status views.
		// initMessageDialog must follow initData because it needs preferencesUtil, dbHelp and
		// returnNewTask, which are set there.
		initView();
		initData();
		initMessageDialog();
		initClick();
	}

	private void initMessageDialog() {
		// 是否显示过图片上传提示信息
		String uploadpicMessage = preferencesUtil.getAttribute(String.valueOf(returnNewTask.getCaseNo()) + "uploadpicMessage", String.valueOf(0));

		// 统计 picState 为 1 的图片数量
		int ycount = dbHelp.picNobyWhere("taskSerialno = '"+ returnNewTask.getTaskSerialNo()+ "' and caseNo = '"
				+ returnNewTask.getCaseNo() + "' " + "and picState = '1'");

		// 获取图片大小
		long kb = 0;
		List<SavePicVO> imageList = dbHelp.queryByWhere("taskSerialno = '"
				+ returnNewTask.getTaskSerialNo() + "' and caseNo = '"
				+ returnNewTask.getCaseNo() + "'");
		// Each file's bytes are divided by 1024 with integer division before adding, so each file
		// drops its fraction of a KB. A missing file adds 0 because File.length returns 0 for it.
		for (int i = 0; i < imageList.size(); i++) {
			kb += new File(imageList.get(i).getZipPath()).length() / 1024;
		}
		// 将图片大小变成M单位
		double msize = kb / 1024.0;

		// 保留两位小数点
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = df.format(msize);

		String image_size_1 = ResoursUtil.getString(CaseStateActivity.this,
				R.string.image_size_1);
		String image_size_2 = ResoursUtil.getString(CaseStateActivity.this,
				R.string.image_size_2);
		String image_size_3 = ResoursUtil.getString(CaseStateActivity.this,
				R.string.image_size_3);
		// A stored "panduan" of 3 picks the image_size_3 suffix, and any other number picks
		// image_size_2. The value must parse as an integer or parseInt throws.
		if (Integer.parseInt(preferencesUtil
				.getAttribute("panduan")) == 3) {
			image_siez = image_size_1 + fileSizeString + image_size_3;
		} else {
			image_siez = image_size_1 + fileSizeString + image_size_2;
		}
		// Confirming stores "1" under the per-case key, so later visits skip the notice; the
		// second button gets no handler here.
		message = new MessageDialog(CaseStateActivity.this, R.style.dialog,
				new MessageDialog.SubmitOnClick() {

					@Override
					public void onSubmitOnClick() {
						dialog_bl = true;
						try {
							preferencesUtil.addAttribute(
									returnNewTask.getCaseNo() + "uploadpicMessage", "1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "温馨提示", image_siez, "确定", "取消", 0);

		// 未弹出过提示 & 之前弹出的提示已经处理 & 图片数量与 pics_lenth 一致时显示提示框
		if (!message.isShowing()
				&& uploadpicMessage != String.valueOf(1)
				&& !"1".equals(uploadpicMessage) && dialog_bl
				&& ycount == Integer.parseInt(preferencesUtil.getAttribute("pics_lenth"))) {
			message.show();
			dialog_bl = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops further ticks, but a tick already posted to mHandler can still be handled.
		timer.cancel();
		refreshTime.cancel();
	}

	private void initData() {
		preferencesUtil = new SharedPreferencesUtil(this);
		Bundle bundle = getIntent().getExtras();
		// If the "returnTask1" extra is missing, getSerializable yields null and the next line
		// throws NullPointerException.
		returnNewTask = (ReturnNewTaskVO) bundle.getSerializable("returnNewTask");
		returnTask1 = (ReturnTaskStatus) bundle.getSerializable("returnTask1");
		supervisorPhone = returnTask1.getTaskStatusInfo().getSupervisorPhone();
		surveyorCode = returnTask1.getTaskStatusInfo().getSurveyorCode();
		surveyorPhone = returnTask1.getTaskStatusInfo().getSurveyorPhone();
		tasksubmitstatus = returnTask1.getTaskStatusInfo().getTaskSubmitStatus();
		dbHelp = new NewDBhelp(this);
		title.setText("案件状态");
		initData(returnTask1);
		// A delay of 0 and a period of 5000 ms post the first poll at once and then one every five
		// seconds.
		timer.schedule(refreshTime, 0, 5000);
	}

	/**
	 * Redraws only the three in-progress statuses, the same way initData does; values 4 to 6 and
	 * unknown values leave the views unchanged. Statuses 1 and 3 offer the supervisor number;
	 * status 2 names the surveyor code and offers the surveyor number.
	 */
	public void showSubmitStatus(String taskSubmitStatus) {
		if ("1".equals(taskSubmitStatus)) {
			subTitle.setText("等待服务专员处理");
			progressTv.setText("        我们的服务专员全忙，您可致电服务主管进行催促！");

			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile(
					"        电话：",
					"",
					supervisorPhone));

		} else if ("2".equals(taskSubmitStatus)) {
			subTitle.setText("服务专员处理中");
			progressTv.setText("        服务专员" + surveyorCode
					+ "正在整理事故资料，稍后将用座机给您回电，请注意接听。");

			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile("        电话：", "", surveyorPhone));
			LogUtil.i("座机电话", String.valueOf(surveyorPhone));
		} else if ("3".equals(taskSubmitStatus)) {
			subTitle.setText("服务专员处理超时");
			progressTv.setText("        您已等待超过3分钟，您可致电服务主管进行催促！");

			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile("        电话：", "", supervisorPhone));
		}
		// LinkMovementMethod makes the URLSpan in the text respond to taps, which turns the phone
		// number into a dial link.
		progressTv.setMovementMethod(LinkMovementMethod.getInstance());
		phone_No.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Renders one status reply. Values 1 to 3 rewrite the text and phone link. Values 4 and 6 show
	 * a case-completed dialog that closes the screen, and 5 shows a case-returned dialog that also
	 * stores "1" under the case number plus "_f" before closing. Any other value changes nothing.
	 */
	public void initData(ReturnTaskStatus returnTask1) {
		if ("1".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())) {
			subTitle.setText("等待服务专员处理");
			progressTv.setText("        我们的服务专员全忙，您可致电服务主管进行催促！");
			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile(
					"        电话：",
					"",
					supervisorPhone));

		} else if ("2".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())) {

			subTitle.setText("服务专员处理中");
			progressTv.setText("        服务专员" + surveyorCode
					+ "正在整理事故资料，稍后将用座机给您回电，请注意接听。");
			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile(
					"        电话：",
					"",
					surveyorPhone));
			LogUtil.i("座机电话", String.valueOf(surveyorPhone));

		} else if ("3".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())) {
			subTitle.setText("服务专员处理超时");
			progressTv.setText("        您已等待超过3分钟，您可致电服务主管进行催促！");

			phone_No.setVisibility(View.VISIBLE);
			phone_No.setText(getText_mobile(
					"        电话：",
					"",
					supervisorPhone));

		} else if ("4".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())
				|| String.valueOf(4) == returnTask1.getTaskStatusInfo().getTaskSubmitStatus()) {
			MessageDialog messageOver = new MessageDialog(
					CaseStateActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							finish();
							dialog_bl = true;
						}
					}, "温馨提示", "案件已完成", "确定", "", 0);
			// When dialog_bl is false another dialog is already pending, so the method returns
			// before the movement-method lines below; only the first end-status reply opens a
			// dialog.
			if (messageOver.isShowing() || !dialog_bl) {
				return;
			}
			messageOver.show();
			dialog_bl = false;
		} else if ("5".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())
				|| String.valueOf(5) == returnTask1.getTaskStatusInfo().getTaskSubmitStatus()) {
			MessageDialog message_BeRefunded = new MessageDialog(
					CaseStateActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							// If the first write throws, it is retried once with the same key; a
							// second failure is ignored and the screen still closes.
							try {
								preferencesUtil.addAttribute(String.valueOf(returnNewTask
										.getCaseNo()) + "_f", "1");
							} catch (Exception e) {
								try {
									preferencesUtil.addAttribute(
											String.valueOf(returnNewTask.getCaseNo())
													+ "_f", "1");
								} catch (Exception e1) {
								}
							}
							finish();
							dialog_bl = true;
						}
					}, "温馨提示", "案件已退回", "确定", "", 0);
			if (message_BeRefunded.isShowing() || !dialog_bl) {
				return;
			}
			message_BeRefunded.show();
			dialog_bl = false;
		} else if ("6".equals(returnTask1.getTaskStatusInfo().getTaskSubmitStatus())
				|| String.valueOf(6) == returnTask1.getTaskStatusInfo().getTaskSubmitStatus()) {
			MessageDialog message_HasEnded = new MessageDialog(
					CaseStateActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							finish();
							dialog_bl = true;
						}
					}, "温馨提示", "案件已完成", "确定", "", 0);
			if (message_HasEnded.isShowing() || !dialog_bl) {
				return;
			}
			message_HasEnded.show();
			dialog_bl = false;
		}
		progressTv.setMovementMethod(LinkMovementMethod.getInstance());
		phone_No.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 部分字符处理成拨打电话的url
	 */
	public CharSequence getText(String leftText, String rightText, String mobile) {
		// Only the mobile part becomes a tel: link; leftText and rightText stay plain. mobile must
		// be non-null, since its length sets the span ends.
		SpannableString spanText = new SpannableString(leftText + mobile + rightText);
		spanText.setSpan(new URLSpanNoUnderline("tel:" + mobile), leftText.length(), leftText.length() + mobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}
	public CharSequence getText_mobile(String leftText, String rightText,String mobile) {
		// The literal "icon" is four characters that the ImageSpan below draws as the phone
		// drawable, hence the +4 in both span ends. Example: leftText "        电话：" has 11 chars,
		// so for an 11-digit number the link covers 11 to 26 and the icon 22 to 26, which makes
		// the icon tappable too.
		SpannableString spanText = new SpannableString(leftText + mobile+ "icon" + rightText);
		spanText.setSpan(new URLSpanNoUnderline("tel:"+ mobile), leftText.length(), leftText.length() + mobile.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable drawable = getResources().getDrawable(R.drawable.zzck_dianhua1);
		// An ImageSpan draws its drawable within the drawable's bounds, which start at zero size,
		// so the intrinsic size is set first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		spanText.setSpan(new ImageSpan(drawable), leftText.length()+ mobile.length(), leftText.length() + mobile.length() + 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * Builds the "TaskStatusNew" query used by both the timer poll and manual refresh. validCode
	 * and taskType come from preferences written elsewhere, and taskType is sent as the opt type.
	 */
	public RequestVO setVO() {
		RequestVO requestVO = new RequestVO();
		requestVO.setFunctionName("TaskStatusNew");
		TaskStatusVO taskStatusVO = new TaskStatusVO();
		taskStatusVO.setCaseNo(returnNewTask.getCaseNo());
		taskStatusVO.setMobile(returnNewTask.getMobile());

		taskStatusVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		taskStatusVO.setValidCode(preferencesUtil.getAttribute("validCode"));
		taskStatusVO.setOptType(preferencesUtil.getAttribute("taskType"));
		requestVO.setSendData(taskStatusVO);
		return requestVO;
	}

	/**
	 * Hands the task serial number and case number to ImageService as intent extras;
	 * startService(intent) here resolves to the framework overload, not to this no-argument
	 * method.
	 */
	public void startService() {
		Intent intent = new Intent(this, ImageService.class);
		intent.putExtra("taskSerialNo", returnNewTask.getTaskSerialNo());
		intent.putExtra("caseNo", returnNewTask.getCaseNo());
		startService(intent);
	}

	private void initClick() {
		back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//手动刷新案件状态
		manual_refresh_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the short delay task, which shows a progress dialog and then sends a query
				// with code 1051.
				new ProgressDialog_casestutas().execute();
			}
		});
		
		//取消自助
		cancel_case_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Confirming sends the cancel request with code 10000 and leaves "sx" at "1", so
				// polling stays paused until a failure dialog resets it or the screen closes.
				// Declining puts "sx" back to "0".
				MessageDialog cancel_case_message=new MessageDialog(CaseStateActivity.this, new MessageDialog.SubmitOnClick() {
					
					@Override
					public void onSubmitOnClick() {
						dialog_bl=true;
						sendData(sendP17Data(), "正在取消自助，请稍后...", 10000);
					}
				}, "温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", "是", "否", new MessageDialog.CancelOnClick() {
					
					@Override
					public void onCancelOnClick() {
						try {
							preferencesUtil.addAttribute("sx", "0");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The dialog opens only when "sx" is "0", which also blocks a second cancel dialog
				// from a repeated tap; "sx" becomes "1" right after it opens.
				if ("0".equals(preferencesUtil.getAttribute("sx"))) {
					cancel_case_message.show();
					try {
						preferencesUtil.addAttribute("sx", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		carphotoimaged = (ImageView) findViewById(R.id.carphotoimage);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.zzck_backgroundphoto, carphotoimaged);
		cancel_case_btn=(RelativeLayout) findViewById(R.id.cancel_case_btn);
		manual_refresh_btn=(RelativeLayout) findViewById(R.id.manual_refresh_btn);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		progressTv = (TextView) findViewById(R.id.progressTv);
		phone_No = (TextView) findViewById(R.id.phone_No);
		subTitle = (TextView) findViewById(R.id.subTitle);
		title = (TextView) findViewById(R.id.title);
	
	}
	/**
	 * Builds the "backp17" cancel request with ifConnect "2" and an empty message id; its reply
	 * arrives with code 10000.
	 */
	public RequestVO sendP17Data(){
		RequestVO requestVO=new RequestVO();
		requestVO.setFunctionName("backp17");
		BackP17VO backP17VO=new BackP17VO();
		backP17VO.setCaseNo(returnNewTask.getCaseNo());
		backP17VO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		backP17VO.setIfConnect("2");
		backP17VO.setMessageId("");
		requestVO.setSendData(backP17VO);
		return requestVO;
		
	}
	

	@Override
	public void onSuccess(int requestCode, DataVO resultVO) {
		super.onSuccess(requestCode, resultVO);
		if (requestCode == 1051
				|| requestCode == 105) {
			ReturnTaskStatus returnTask = (ReturnTaskStatus) resultVO;
			// Task type "0" opens a dialog whose confirm goes to another activity with
			// FLAG_ACTIVITY_CLEAR_TOP, closes this one and resets "sx". Type "2" stores the new
			// phone numbers and surveyor code before redrawing, since initData reads those fields.
			// Other types are ignored.
			if ("0".equals(returnTask.getTaskType())) {
				messageDialogcsa = new MessageDialog(CaseStateActivity.this,
						R.style.dialog, new MessageDialog.SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {
								Intent intent = new Intent(
										CaseStateActivity.this,
										CpicClaimActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("mobile",
										returnNewTask.getMobile());
								bundle.putString("validCode",
										preferencesUtil
												.getAttribute("validCode"));
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 0);
								finish();
								try {
									preferencesUtil.addAttribute("sx", "0");
								} catch (Exception e) {
								}
							}
						}, "温馨提示", "你已进入补拍阶段，点击确定，返回首页。", "确定", "", 0);
				// Shown only when "sx" is "0"; setting it to "1" pauses the timer polls and keeps
				// later replies from opening the dialog again.
				if ("0".equals(preferencesUtil.getAttribute("sx"))) {
					messageDialogcsa.show();
					try {
						preferencesUtil.addAttribute("sx", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if ("2".equals(returnTask.getTaskType())) {
				supervisorPhone = returnTask.getTaskStatusInfo()
						.getSupervisorPhone();
				surveyorCode = returnTask.getTaskStatusInfo().getSurveyorCode();
				surveyorPhone = returnTask.getTaskStatusInfo()
						.getSurveyorPhone();
				initData(returnTask);
			}
		}
	}

	/**
	 * Shows a progress dialog, waits about 500 ms off the main thread, then sends the code 1051
	 * query back on the main thread. dialog_bl is false only during that wait.
	 */
	class ProgressDialog_casestutas extends
			AsyncTask<String, Void, Float> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CaseStateActivity.this.startProgressDialog("正在查询案件状态，请稍后...");
			dialog_bl = false;
		}

		@Override
		protected Float doInBackground(String... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The Float result is always null, and onPostExecute does not read it.
			return null;
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);
			sendData_casestatus(setVO(), "正在查询案件状态，请稍等...", 1051,
					ReturnTaskStatus.class, false);
			try {
				// Exceptions from closing the progress dialog are ignored, so dialog_bl is still
				// reset.
				CaseStateActivity.this.stopProgressDialog();
			} catch (Exception e) {
			}
			dialog_bl = true;
		}

	}

	public class RefreshTimer extends TimerTask {
		@Override
		public void run() {
			// run executes on the Timer thread, so it only posts message 10 and leaves all work to
			// mHandler.
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * 设置选中后textview点击事件的样式
	 * 
	 */
	public class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		/**
		 * Keeps the URLSpan click behaviour but draws the link without an underline and in
		 * cross_state_tv_color.
		 */
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.cross_state_tv_color));
		}

	}

	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		super.onResultStr(reqestCode, resultStr);
		// Code 10000 is the cancel reply. Code 1051 is a manual refresh whose reply came back as a
		// string, shown as the httpErrorInfo text. Other codes, including 105 from timer polls,
		// only reach the superclass.
		if (reqestCode == 10000) {
			dialog_bl = false;
			MessageDialog cancel_case_message_yes=new MessageDialog(CaseStateActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
				
				@Override
				public void onSubmitOnClick() {
					try {
						// Storing "1" under the case number plus "_f" marks the case before the
						// screen closes; the write is retried once on failure.
						preferencesUtil.addAttribute(String.valueOf(returnNewTask.getCaseNo())
								+ "_f", "1");
					} catch (Exception e) {
						try {
							preferencesUtil.addAttribute(String.valueOf(returnNewTask.getCaseNo())
									+ "_f", "1");
						} catch (Exception e1) {
						}
					}
					dialog_bl = true;
					finish();
				}
			}, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。", "确定", "", 0);
		cancel_case_message_yes.show();
		}else if (reqestCode == 1051) {
			dialog_bl = false;
			MessageDialog messageDialog_http=new MessageDialog(CaseStateActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
				@Override
				public void onSubmitOnClick() {
					dialog_bl = true;
				}

			}, "温馨提示", getResources().getString(R.string.httpErrorInfo), "确定", "取消", 0);
		messageDialog_http.show();
		}
	}
	
	@Override
	public void onFailure(int requestCode, String resultStr) {
		// Only codes 10000, 1051 and 105 are handled, and the superclass is not called.
		if (requestCode == 10000){
			dialog_bl = false;
			// Left button dials the service line. Centre button marks the case with "_f" and
			// closes. Right button only closes the dialog. Any button sets "sx" back to "0", so
			// polling and the cancel button work again.
			ItemDialog itemDialog = new ItemDialog(
					CaseStateActivity.this, new ItemDialog.DialogOnItemOnClick() {
						@Override
						public void onItemOnClick(View btnView) {
							try {
								preferencesUtil.addAttribute("sx", "0");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (btnView.getId() == R.id.leftBtn) {
								dialog_bl = true;
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + "95500"));
								startActivity(intent);
							
							} else if (btnView.getId() == R.id.centerBtn) {
								dialog_bl = true;
								try {
									preferencesUtil.addAttribute(String.valueOf(returnNewTask.getCaseNo())
											+ "_f", "1");
								} catch (Exception e) {
									try {
										preferencesUtil.addAttribute(String.valueOf(returnNewTask.getCaseNo())
												+ "_f", "1");
									} catch (Exception e1) {
									}
								}
								finish();
							
							} else if (btnView.getId() == R.id.rightBtn) {
								dialog_bl = true;
							}
						}
					}, "温馨提示", resultStr);
			itemDialog.show();
		}else if (requestCode == 1051
				|| requestCode == 105) {
			dialog_bl = false;
			// The text is saved to a field because the confirm handler below runs later and
			// compares it with three fixed messages.
			zhuangtai = resultStr;
			messageDialog2 = new MessageDialog(CaseStateActivity.this,
					R.style.dialog, new MessageDialog.SubmitOnClick() {

						@Override
						public void onSubmitOnClick() {
							dialog_bl = true;
							try {
								preferencesUtil.addAttribute("sx", "0");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The "case ended" and "case completed" texts both open the same
							// activity and close this one. "Case returned" marks the case with
							// "_f" and closes. Any other text only closes the dialog and lets
							// polling resume.
							if ("案件已结束".equals(zhuangtai)) {
								Intent intent = new Intent(
										CaseStateActivity.this,
										CpicClaimActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("mobile",
										returnNewTask.getMobile());
								bundle.putString("validCode",
										preferencesUtil
												.getAttribute("validCode"));
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 0);
								finish();
							}
							if ("案件已完成".equals(zhuangtai)) {
								Intent intent = new Intent(
										CaseStateActivity.this,
										CpicClaimActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("mobile",
										returnNewTask.getMobile());
								bundle.putString("validCode",
										preferencesUtil
												.getAttribute("validCode"));
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 0);
								finish();
							}
							if ("案件已退回".equals(zhuangtai)) {
								try {
									preferencesUtil.addAttribute(String.valueOf(returnNewTask.getCaseNo())
											+ "_f", "1");
								} catch (Exception e) {
									try {
										preferencesUtil
												.addAttribute(
														String.valueOf(returnNewTask
																.getCaseNo())
																+ "_f", "1");
									} catch (Exception e1) {
									}
								}
								dialog_bl = true;
								finish();
							}
						}
					}, "温馨提示", resultStr, "确定", "", 0);
			// Like the other poll dialogs, it opens only when "sx" is "0", so repeated failed
			// polls do not stack dialogs; polling stops until it is confirmed.
			if ("0".equals(preferencesUtil.getAttribute("sx"))) {
				messageDialog2.show();
				try {
					preferencesUtil.addAttribute("sx", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
