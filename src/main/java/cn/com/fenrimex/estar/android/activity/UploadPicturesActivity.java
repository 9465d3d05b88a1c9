/*
 * Shows upload progress for one case's pictures and decides where the user goes once uploading
 * ends. On creation it reads the task from the launching intent, and the expected picture total
 * and the mode value "panduan" from shared preferences. It then starts ImageService for the task
 * and counts rows with picState '1' in the local picture table to set the "n of total" text. Later
 * counts arrive as EventBus events on the main thread. When a count reaches the total,
 * Upload_complete sums the zipped file sizes and shows a dialog whose confirm button routes by
 * mode, while the overridden onSuccess, onResultStr and onFailure callbacks turn server replies
 * into dialogs or a move to CaseStateActivity.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.Event;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.bean.TaskStatusVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.serviece.ImageService;
import cn.com.fenrimex.estar.utils.ResoursUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.view.ItemDialog;
import cn.com.fenrimex.estar.view.ItemDialog.DialogOnItemOnClick;
import cn.com.fenrimex.estar.view.MessageDialog;
import cn.com.fenrimex.estar.view.MessageDialog.SubmitOnClick;

import com.fenrimex.cmp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class UploadPicturesActivity extends BaseActivity {

	/**
	 * Task passed in the launching intent under "returnNewTask"; its case number, task serial
	 * number and mobile feed the database filters, the service intent and the requests built
	 * below.
	 */
	private ReturnNewTaskVO returnNewTask;

	private RelativeLayout manual_refresh_btn;
	private LinearLayout back_layout;
	private RelativeLayout cancel_case_btn;
	private ImageView carphotoimaged;
	private TextView progressTv;
	private TextView subTitle,title;
	/**
	 * Expected picture total, kept as the string stored under "pics_lenth"; onEventMainThread
	 * compares it as text, while initPicCount parses it, so a missing or non-numeric value makes
	 * that parse throw NumberFormatException.
	 */
	private String countpic;
	private NewDBhelp dbHelp;
	private MessageDialog message;
	/**
	 * Body text of the completion dialog, rebuilt on each Upload_complete call.
	 */
	private String image_siez;
	SharedPreferencesUtil spu;
	/**
	 * Total size in whole KB, reset and refilled by each cultSize call.
	 */
	private long uploadedKb = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_activity_uploadpictures);
		initView();
		initData();
		initClick();
		// Registration follows initData, so a completion already found by the first database count
		// is handled there directly, not through an event.
		EventBus.getDefault().register(this);
	}

	/**
	 * Called by EventBus on the main thread for each posted Event. The check compares strings:
	 * with countpic "5", an event count of 5 becomes "5" and triggers Upload_complete; any other
	 * count only updates the text.
	 */
	public void onEventMainThread(Event event) {
		progressTv.setText("第" + event.getCount() + "张/" + "共" + countpic + "张");
		System.out.println("第" + event.getCount() + "张/" + "共" + countpic+ "张1");
		if (countpic.equals(event.getCount()+"")) {
			Upload_complete();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events reaching a destroyed activity and drops EventBus's reference
		// to it.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Recomputes the size first so the dialog covers every picture counted so far, then frames the
	 * formatted size with string resources: mode 3 takes image_size_3 as suffix, every other mode
	 * image_size_2.
	 */
	private void Upload_complete() {
		cultSize();
		// KB to MB. For example, 2560 KB becomes 2.5, shown as "2.50".
		double uploadedMb =  uploadedKb / 1024.0;
		
	
		// Pattern "0.00" keeps two decimals, so 0 KB shows as "0.00" and 1536 KB as "1.50".
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = df.format(uploadedMb);
		
		System.out.println(uploadedMb+"MMMMMMMMMMMMMMMMMMM11111");
		System.out.println(fileSizeString+"MMMMMMMMMMMMMMMMMMM22222");
		String image_size_1 = ResoursUtil.getString(UploadPicturesActivity.this, R.string.image_size_1);
		String image_size_2 = ResoursUtil.getString(UploadPicturesActivity.this, R.string.image_size_2);
		String image_size_3 = ResoursUtil.getString(UploadPicturesActivity.this, R.string.image_size_3);
		if (Integer.parseInt(spu.getAttribute("panduan")) == 3) {
			image_siez = image_size_1+fileSizeString+image_size_3;
			
		}else{
			image_siez = image_size_1+fileSizeString+image_size_2;
		}
		// The confirm action reads the mode again when pressed. Modes 3 and 4 open
		// CpicClaimActivity with mobile and validCode, clearing activities above it, and close
		// this screen; mode 1 requests the case status with code 105, handled in onSuccess; any
		// other value does nothing.
		message = new MessageDialog(UploadPicturesActivity.this,
				R.style.dialog, new SubmitOnClick() {

					@Override
					public void onSubmitOnClick() {
						if (Integer.parseInt(spu
								.getAttribute("panduan")) == 3) {
							Intent intent=new Intent(UploadPicturesActivity.this,CpicClaimActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("mobile", returnNewTask
									.getMobile());
							bundle.putString("validCode",
									spu.getAttribute("validCode"));
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivityForResult(intent,0);
							finish();
						} else if (Integer.parseInt(spu
								.getAttribute("panduan"))==1) {
							sendData_casestatus(request2(), "正在查询案件状态，请稍等...",105,
									ReturnTaskStatus.class, true);
						}else if (Integer.parseInt(spu
								.getAttribute("panduan")) == 4) {
							Intent intent=new Intent(UploadPicturesActivity.this,CpicClaimActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("mobile", returnNewTask.getMobile());
							bundle.putString("validCode",spu.getAttribute("validCode"));
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivityForResult(intent,0);
							finish();
						}

					}
				}, "温馨提示", image_siez,
				"确定", "取消", 0);
		if (!message.isShowing()) {
			message.show();
			try {
				// Stores "1" under caseNo + "uploadpicMessage" to record that the completion
				// dialog was shown for this case; a failed write is only printed.
				spu.addAttribute(returnNewTask.getCaseNo() + "uploadpicMessage", String.valueOf(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initData() {
		title.setText("图片上传");
		subTitle.setText("上传图片");
		// spu must exist before cultSize and initPicCount below, which read "panduan" from it.
		spu = new SharedPreferencesUtil(this);

		// getExtras() returns null when the intent has no extras, so this screen needs a
		// "returnNewTask" extra to start.
		returnNewTask = (ReturnNewTaskVO) this.getIntent().getExtras()
				.getSerializable("returnNewTask");
		countpic = spu.getAttribute("pics_lenth");
		dbHelp = new NewDBhelp(this);
		// Upload_complete can run from initPicCount, so spu, dbHelp and returnNewTask must all be
		// set before this point.
		cultSize();
		startService();
		initPicCount();
	}

	// 统计已上传图片的大小（KB）
	private void cultSize() {
		// Selects rows with picState '1' using mode-dependent filters and adds each zipped file's
		// size in whole KB. Division truncates per file, so files of 1500 and 2047 bytes add 1 KB
		// each, 2 KB in all; File.length() gives 0 for a missing file. A mode other than 1, 3 or 4
		// leaves the total at 0.
		List<SavePicVO> list;
		int i;
		uploadedKb = 0;
		// Mode 4 uses the mode 3 filter plus taskStatus '4'.
		if (Integer.parseInt(spu.getAttribute("panduan")) == 4) {
			list = dbHelp.queryByWhere("taskSerialno = "
					+ sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
					+ sqlLiteral(returnNewTask.getCaseNo()) + " and optType = "
					+ sqlLiteral(spu.getAttribute("taskType"))
					+ " and taskStatus = '4'"+ " and picState = '1'");
			for (i = 0; i < list.size(); i++) {
				uploadedKb += new File(list.get(i).getZipPath()).length() / 1024;
			}
		}
		if (Integer.parseInt(spu.getAttribute("panduan")) == 3) {
			list = dbHelp.queryByWhere("taskSerialno = "
					+ sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
					+ sqlLiteral(returnNewTask.getCaseNo()) + " and optType = "
					+ sqlLiteral(spu.getAttribute("taskType")) + " and picState = '1'");
			for (i = 0; i < list.size(); i++) {
				uploadedKb += new File(list.get(i).getZipPath()).length() / 1024;
			}
		}
		// Mode 1 takes the task serial and case numbers from preferences instead of the task
		// object, and fixes optType to '1'.
		if (Integer.parseInt(spu.getAttribute("panduan")) == 1) {
			list = dbHelp.queryByWhere("taskSerialno = "
					+ sqlLiteral(spu.getAttribute("taskSerialNo"))+ " and caseNo = "
					+ sqlLiteral(spu.getAttribute("caseNo")) + " and picState = '1'"+
					" and optType = '1'");
			for (i = 0; i < list.size(); i++) {
						uploadedKb += new File(list.get(i).getZipPath()).length() / 1024;
						System.out.println(uploadedKb+"MMMMMMMMMMMMMMMMMMM");
			}
		}
	}
	
	/**
	 * Turns any value into a quoted SQL literal: sqlEscapeString wraps it in single quotes and
	 * doubles embedded ones, so ab'c becomes 'ab''c', and a null value becomes the text 'null'
	 * through String.valueOf.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts rows with picState '1' for the current mode, runs the short progress dialog, then
	 * writes "n of total" or, once the count reaches the total, calls Upload_complete. The count
	 * query has already finished before the dialog appears, so the dialog adds only a visible
	 * half-second pause. A mode other than 1, 3 or 4 does nothing; the refresh button also calls
	 * this.
	 */
	public void initPicCount() {
		// 查询已上传的图片数量并刷新进度，全部上传后提示完成
		if (Integer.parseInt(spu.getAttribute("panduan")) == 4) {
			int ycount = dbHelp.picNobyWhere("taskSerialno = "
					+ sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
					+ sqlLiteral(returnNewTask.getCaseNo()) + " and picState = '1'"
					+ " and optType=" + sqlLiteral(spu.getAttribute("taskType")) + " and taskStatus='4'");
			new ProgressDialog_pic().execute();
			
			// A count at or above the total counts as complete: with total 5, counts 5 and 6 both
			// call Upload_complete.
			if (ycount < (Integer.parseInt(countpic))) {
				progressTv.setText("第" + ycount + "张/" + "共" + countpic + "张");
				System.out.println("第" + ycount + "张/" + "共" + countpic+ "张");
			}else {
				Upload_complete();
			}
		}else if (Integer.parseInt(spu.getAttribute("panduan")) == 3) {
			int ycount = dbHelp.picNobyWhere("taskSerialno = "
					+ sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
					+ sqlLiteral(returnNewTask.getCaseNo()) + " and picState = '1'"
					+ " and optType=" + sqlLiteral(spu.getAttribute("taskType")));
			new ProgressDialog_pic().execute();
			
			if (ycount < (Integer.parseInt(countpic))) {
				progressTv.setText("第" + ycount + "张/" + "共" + countpic + "张");
			}else {
				Upload_complete();
			}
		}else if (Integer.parseInt(spu.getAttribute("panduan"))==1) {
			int ycount = dbHelp.picNobyWhere("taskSerialno = "
					+ sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
					+ sqlLiteral(returnNewTask.getCaseNo()) + " and picState = '1'"
					+ " and optType=" + sqlLiteral(spu.getAttribute("taskType")));
			new ProgressDialog_pic().execute();
			if (ycount < (Integer.parseInt(countpic))) {
				progressTv.setText("第" + ycount + "张/" + "共" + countpic + "张");
				System.out.println("第" + ycount + "张/" + "共" + countpic+ "张");
			}else {
				Upload_complete();
			}
		}
	}

	/**
	 * Passes the task serial and case numbers to ImageService; calling this for a running service
	 * delivers a new intent rather than creating a second instance.
	 */
	public void startService() {
		Intent intent = new Intent(UploadPicturesActivity.this,
				ImageService.class);
		intent.putExtra("taskSerialNo", returnNewTask.getTaskSerialNo());
		intent.putExtra("caseNo", returnNewTask.getCaseNo());
		startService(intent);
	}
	
	private void initClick() {
		
		back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		manual_refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPicCount();
			}
		});

		// Cancel asks for confirmation first; only the confirm button sends backp17, with code
		// 10000 so the result callbacks can tell it apart from the status query's 105.
		cancel_case_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("------------zt-------");
				new MessageDialog(UploadPicturesActivity.this, R.style.dialog,
						new SubmitOnClick() {

							@Override
							public void onSubmitOnClick() {

								sendData(sendP17Data(), "正在取消自助，请稍后...",
										10000);
							}
						}, "温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", "是", "否",
						1).show();
			}
		});
	}


	private void initView() {

		carphotoimaged=(ImageView) findViewById(R.id.carphotoimage);
		ImageLoader.getInstance().displayImage(
				"drawable://" + R.drawable.zzck_backgroundphoto,
				carphotoimaged);
		cancel_case_btn = (RelativeLayout) findViewById(R.id.cancel_case_btn);
		manual_refresh_btn = (RelativeLayout) findViewById(R.id.manual_refresh_btn);      
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		progressTv = (TextView) findViewById(R.id.progressTv);
		subTitle = (TextView) findViewById(R.id.subTitle);
		title = (TextView) findViewById(R.id.title);
	}
	
	/**
	 * Same TaskStatusNew query as request2 except optType "2".
	 */
	public RequestVO request() {
		RequestVO request = new RequestVO();
		request.setFunctionName("TaskStatusNew");

		TaskStatusVO taskStatusVO = new TaskStatusVO();
		taskStatusVO.setCaseNo(returnNewTask.getCaseNo());
		taskStatusVO.setMobile(returnNewTask.getMobile());
		taskStatusVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		taskStatusVO.setValidCode(spu.getAttribute("validCode"));
		taskStatusVO.setOptType("2");
		request.setSendData(taskStatusVO);
		return request;
	}

	/**
	 * Status query with optType "1", sent from the completion dialog in mode 1.
	 */
	public RequestVO request2() {
		RequestVO request = new RequestVO();
		request.setFunctionName("TaskStatusNew");

		TaskStatusVO taskStatusVO = new TaskStatusVO();
		taskStatusVO.setCaseNo(returnNewTask.getCaseNo());
		taskStatusVO.setMobile(returnNewTask.getMobile());
		taskStatusVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
		taskStatusVO.setValidCode(spu.getAttribute("validCode"));
		taskStatusVO.setOptType("1");
		request.setSendData(taskStatusVO);
		return request;
	}

	/**
	 * Cancellation request keyed by case and task serial numbers, with ifConnect "2" and an empty
	 * messageId.
	 */
	public RequestVO sendP17Data() {
		RequestVO requestVO = new RequestVO();
		requestVO.setFunctionName("backp17");

		BackP17VO backP17VO = new BackP17VO();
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
		ReturnTaskStatus returnTask = (ReturnTaskStatus) resultVO;
		// For code 105, the status query, the original task and the returned status go to
		// CaseStateActivity and this screen closes.
		if (requestCode == 105) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnNewTask", returnNewTask);
			bundle.putSerializable("returnTask1", returnTask);
			mStartActivity(bundle, CaseStateActivity.class);
			finish();
		}
	}

	@Override
	public void onResultStr(int reqestCode, String resultStr) {
		super.onResultStr(reqestCode, resultStr);
		// Code 10000 means the cancellation was accepted: confirming closes the screen and stores
		// "1" under caseNo + "_f", trying the write a second time if the first throws. Other codes
		// show a generic network-error text whose buttons do nothing.
		if (reqestCode == 10000) {

			new MessageDialog(this, R.style.dialog, new SubmitOnClick() {

				@Override
				public void onSubmitOnClick() {

					finish();
					try {
						spu.addAttribute(returnNewTask.getCaseNo()
								+ "_f", "1");
					} catch (Exception e1) {
						try {
							spu.addAttribute(
									returnNewTask.getCaseNo() + "_f", "1");
						} catch (Exception e2) {
						}
					}
					finish();
				}
			}, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。", "确定", "", 0).show();
		} else {
			new MessageDialog(this, R.style.dialog, new SubmitOnClick() {

				@Override
				public void onSubmitOnClick() {
				}
			}, "温馨提示", getResources().getString(R.string.httpErrorInfo), "确定",
					"取消", 0).show();
		}
	}

	@Override
	public void onFailure(int requestCode, String resultStr) {
		// For a failed cancellation, the left button dials a fixed number and the center button
		// records caseNo + "_f" as success does, then closes; other failures just show the
		// server's text.
		if (requestCode == 10000) {
			new ItemDialog(this, new DialogOnItemOnClick() {

				@Override
				public void onItemOnClick(View v) {
					if (v.getId() == R.id.leftBtn) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + "5550100"));
						startActivity(intent);
					} else if (v.getId() == R.id.centerBtn) {
						try {
							spu.addAttribute(
									returnNewTask.getCaseNo() + "_f", "1");
						} catch (Exception e) {
							try {
								spu.addAttribute(
										returnNewTask.getCaseNo() + "_f", "1");
							} catch (Exception e1) {
							}
						}
						finish();
					}
				}
			}, "温馨提示", resultStr).show();
		} else {
			new MessageDialog(this, R.style.dialog, new SubmitOnClick() {

				@Override
				public void onSubmitOnClick() {
				}
			}, "温馨提示", resultStr, "确定", "取消", 0).show();
		}
	}
	
	/**
	 * Shows BaseActivity's progress dialog before running, waits 500 ms on a background thread,
	 * then dismisses it on the main thread; it always returns null, which onPostExecute ignores.
	 */
	class ProgressDialog_pic extends AsyncTask<String, Void, Float> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog("正在查询图片上传状态，请稍后...");
		}

		@Override
		protected Float doInBackground(String... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);
			stopProgressDialog();
		}
		
	}
}
