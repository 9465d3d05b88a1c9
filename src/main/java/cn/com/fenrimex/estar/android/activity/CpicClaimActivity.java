/*
 * Drives the self-service claim home screen. On start it sends a NewTask request built from the
 * mobile and validCode extras, saves the returned case and task serial numbers in shared
 * preferences and the local database, fills the case labels, and runs a download speed test for
 * task types "0" and "1". The survey and document entries both send a TaskStatusNew query under
 * request code 10086, and onSuccess routes on the reply's taskType and optType to a camera, upload
 * or case-state screen. Cancelling sends backp17 under code 10000. Child screens report back
 * through onActivityResult, and a caseNo + "_f" preference flag lets onRestart close this screen.
 */
package cn.com.fenrimex.estar.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.bean.BackP17VO;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.FindTaskVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.bean.TaskStatusVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.AndroidHttpServer;
import cn.com.fenrimex.estar.utils.GPSCheck;
import cn.com.fenrimex.estar.utils.LastClickTime;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.ResoursUtil;
import cn.com.fenrimex.estar.utils.SDCardUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;
import cn.com.fenrimex.estar.view.ItemDialog;
import cn.com.fenrimex.estar.view.MessageDialog;

import com.fenrimex.cmp.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 出险后自愉主页
 *
 */
public class CpicClaimActivity extends BaseActivity {
    private LinearLayout tvBack; // 返回按钮
    /**
     * Local database helper, created in initData. It counts pictures with picState '0' for the
     * current task and lists a case's saved pictures for the my-case entry.
     */
    private NewDBhelp dbHelp;
    private RelativeLayout cancel_case_btn, service_guide_btn; // 取消案件、蓝色服务指南
    private LinearLayout my_case, reshoot_documents_layout, self_claim; // 我的案件、补拍单证、自助查勘
    private TextView caseNo, text_1, text_4, text_2; // 案件号及各入口的提示文字
    private ImageView compImg, self_compensation_pic, my_case_pic,
            reshoot_documents_pic, reshoot_scene_pic; // 背景及各入口图片
    private TextView caseNo_1, caseNo_2, caseNo_3, caseNo_4; // 各入口的案件号
    private String mobile; // 手机号
    private String validCode; // 验证码
    private String mobileType; // 设备类型
    private String version; // 版本号
    private ReturnNewTaskVO returnNewTask; // 新任务查询结果
    private ReturnTaskStatus returnTask1; // 案件状态查询结果
    private String case_tailNo; // 案件尾号
    private int SECENED_GETTASK = 2;
    /**
     * Request code for the NewTask request. onSuccess, onResultStr and onFailure each branch on
     * it, and its error dialogs finish the screen with result 0.
     */
    public final static int GET_PHONE_NO = 1; // 获取任务列表
    private String TAG = CpicClaimActivity.class.getSimpleName();
    private int indexIn = 0;
    /**
     * The network warning from netWorkFail and the self-service prompt from the 10086 reply. They
     * are kept in fields so the 10000 failure handler can dismiss whichever is still showing
     * before it finishes the screen.
     */
    private MessageDialog messageDialog, messageDialog2;
    /**
     * Built in setDate from two string resources around the last four characters of the case
     * number, and shown as the text of the self-service prompt.
     */
    private String claim_hintStr;
    /**
     * Number of pictures in the local database with picState '0' for the current task serial
     * number and case number. A value above zero sends the user to the upload screen instead of
     * the case-state screen.
     */
    private int current;
    /**
     * Registered on the application context in onCreate and unregistered from the same context in
     * onDestroy.
     */
    protected ScreenBroadcastReceiver screenBroadcastReceiver;
    /**
     * Set to true in initData and set to false by the receiver when the screen turns off. Nothing
     * in this class sets it back to true afterwards.
     */
    private boolean screenOn = false;
    /**
     * The last failure text passed to onFailure. The dialog callback compares it with "案件已退回"
     * after the user confirms.
     */
    private String failureMessage;
    /**
     * True while the network warning dialog is showing. Its dismiss listener in netWorkFail resets
     * it to false.
     */
    private boolean isBackP17 = false;
    private ImageView abandon_claim_pic;
    private LinearLayout abandon_claim_layout, reshoot_scene_layout;
    /**
     * Shared preferences wrapper, created in initData. Click handlers and network callbacks use it
     * only after that point, so they assume it exists.
     */
    SharedPreferencesUtil spu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzck_activity_cpicclaim);
        // Views must be looked up before initClick attaches listeners to them. initData runs last
        // because it creates spu and dbHelp and starts the NewTask request whose reply fills
        // returnNewTask.
        initView();
        initClick();
        registerScreenBroadcastReceiver();
        initData();
        displayBriefMemory("进入主页");
    }

    private void initView() {
        // Only caseNo, caseNo_1 and caseNo_3 are bound among the case number labels, and setDate
        // writes the case number to exactly those three.
        tvBack = (LinearLayout) findViewById(R.id.back_layout);
        cancel_case_btn = (RelativeLayout) findViewById(R.id.cancel_case_btn); // 放弃索赔
        abandon_claim_layout = (LinearLayout) findViewById(R.id.abandon_claim_layout); // 放弃索赔
        service_guide_btn = (RelativeLayout) findViewById(R.id.service_guide_btn); // 蓝色图标，服务指南
        self_claim = (LinearLayout) findViewById(R.id.self_compensation_layout); // 我要索赔
        my_case = (LinearLayout) findViewById(R.id.my_case_layout); // 我的案件
        reshoot_documents_layout = (LinearLayout) findViewById(R.id.reshoot_documents_layout); // 重拍单证
        caseNo = (TextView) findViewById(R.id.caseNo); // 案件号
        caseNo_1 = (TextView) findViewById(R.id.caseNo_1); // 案件号1
        caseNo_3 = (TextView) findViewById(R.id.caseNo_3);// 案件号3
        text_1 = (TextView) findViewById(R.id.text_1); // 拍照提示
        text_2 = (TextView) findViewById(R.id.text_2);
        text_4 = (TextView) findViewById(R.id.text_4); // 补传单证提示
        compImg = (ImageView) findViewById(R.id.carphotoimage); // 背景图
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_backgroundphoto, compImg);
        self_compensation_pic = (ImageView) findViewById(R.id.self_compensation_pic);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_zizhuchakan, self_compensation_pic);
        my_case_pic = (ImageView) findViewById(R.id.my_case_pic);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_wodeanjian, my_case_pic);
        reshoot_documents_pic = (ImageView) findViewById(R.id.reshoot_documents_pic);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_bupaidanzheng, reshoot_documents_pic);

    }

    /**
     * 获取当前软件版本号名称
     */
    public static String getVersionName(Context context) {
        // getPackageInfo returns null when the lookup throws, and in that case this dereference
        // raises NullPointerException.
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取当前软件版本号号码
     */
    public static int getVersionCode(Context context) {
        // initData sends this number, converted to text, as the version field of the NewTask
        // request. A null PackageInfo makes this throw in the same way as getVersionName.
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Asks the PackageManager for this app's own package. Any exception is printed and
            // swallowed, so the caller receives null.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button hands RESULT_CANCELED to the caller, unlike the cancel and
                // failure paths, which finish with result 0 or 1.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        cancel_case_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm button sends backp17 under request code 10000. The reply is handled
                // in the 10000 branches of onResultStr or onFailure, and either branch can close
                // the screen with result 1.
                new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                    @Override
                    public void onSubmitOnClick() {
                        sendData(sendP17Data(), "正在取消自助，请稍后...", 10000);
                    }
                }, "温馨提示", "请确认是否取消自助，取消后查勘员将与您联系，谢谢!", "是", "否", 1).show();
            }
        });
        service_guide_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opened with request code 12, the same code the camera screens use. Their result
                // codes are handled together in onActivityResult.
                mStartActivity(null, ServiceGuideActivity.class, 12);
            }
        });
        abandon_claim_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mStartActivity(null, AbandonClaimActivity.class);
            }
        });
        self_claim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // taskType "1" is written before anything else because the status query below
                    // reads it back as its optType. That value lets onSuccess pick the
                    // self-service branches.
                    spu.addAttribute("taskType", "1");
                    spu.addAttribute("sx", "0");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // When checkGPS returns true, a dialog with the gpsNoOpenInfo text offers to open
                // the location settings. Otherwise the case status query is sent.
                if (GPSCheck.checkGPS(CpicClaimActivity.this)) {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                // Some devices have no activity for the location settings action,
                                // so the general settings screen is tried next. If that also
                                // fails, the error is ignored and nothing opens.
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, "温馨提示", ResoursUtil.getString(CpicClaimActivity.this, R.string.gpsNoOpenInfo),
                            ResoursUtil.getString(CpicClaimActivity.this, R.string.ensure),
                            ResoursUtil.getString(CpicClaimActivity.this, R.string.cancle)).show();
                } else {
                    // Debounces repeated taps so that a double tap does not send two TaskStatusNew
                    // requests and open two target screens.
                    if (!LastClickTime.isFastDoubleClick_1()) {
                        RequestVO request = new RequestVO();
                        request.setFunctionName("TaskStatusNew");
                        TaskStatusVO taskStatusVO = new TaskStatusVO();
                        // returnNewTask is filled only by the NewTask reply in onSuccess. Tapping
                        // before that reply arrives makes these getters throw
                        // NullPointerException.
                        taskStatusVO.setCaseNo(returnNewTask.getCaseNo());
                        taskStatusVO.setMobile(returnNewTask.getMobile());
                        taskStatusVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
                        taskStatusVO.setValidCode(spu.getAttribute("validCode"));
                        taskStatusVO.setOptType(spu.getAttribute("taskType"));
                        request.setSendData(taskStatusVO);
                        // Request code 10086 selects the case status branch of onSuccess, which
                        // casts the reply to ReturnTaskStatus.
                        sendData_casestatus(request, "正在查询案件状态，请稍等...", 10086, ReturnTaskStatus.class, true);
                    }
                }
            }
        });
        reshoot_documents_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // taskType "2" becomes optType "2" in the query below, which selects the
                    // claim-document supplement branch of onSuccess instead of the self-service
                    // branches.
                    spu.addAttribute("taskType", "2");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (GPSCheck.checkGPS(CpicClaimActivity.this)) {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, "温馨提示", ResoursUtil.getString(CpicClaimActivity.this, R.string.gpsNoOpenInfo),
                            ResoursUtil.getString(CpicClaimActivity.this, R.string.ensure),
                            ResoursUtil.getString(CpicClaimActivity.this, R.string.cancle)).show();
                } else {
                    if (!LastClickTime.isFastDoubleClick_1()) {
                        RequestVO request = new RequestVO();
                        request.setFunctionName("TaskStatusNew");
                        TaskStatusVO taskStatusVO = new TaskStatusVO();
                        taskStatusVO.setCaseNo(returnNewTask.getCaseNo());
                        taskStatusVO.setMobile(returnNewTask.getMobile());
                        taskStatusVO.setTaskSerialNo(returnNewTask.getTaskSerialNo());
                        taskStatusVO.setValidCode(spu.getAttribute("validCode"));
                        taskStatusVO.setOptType(spu.getAttribute("taskType"));
                        request.setSendData(taskStatusVO);
                        sendData_casestatus(request, "正在查询案件状态，请稍等...", 10086, ReturnTaskStatus.class, true);
                    }

                }
            }
        });
        my_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the saved pictures for this task and case with the flag "1". If there
                // are any, MyCaseActivity opens with returnNewTask; otherwise a dialog says the
                // case has not been photographed yet.
                List<SavePicVO> casePics = dbHelp.queryAllPicPath(returnNewTask.getTaskSerialNo(),
                        returnNewTask.getCaseNo(), "1");
                if (casePics.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    mStartActivity(bundle, MyCaseActivity.class);
                } else {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {

                        }
                    }, "温馨提示", " 案件暂未拍照", "确定", "取消", 0).show();
                }
            }
        });

    }

    private void initData() {
        screenOn = true;
        Intent intent = getIntent();
        // Without extras, mobile and validCode stay null, and the NewTask request is sent with
        // null fields.
        if (intent.getExtras() != null) {
            mobile = intent.getExtras().getString("mobile");
            validCode = intent.getExtras().getString("validCode");
        }
        version = String.valueOf(getVersionCode(this)); // 获取本地版本号
        // The device type is always sent to the server as the fixed value "2".
        mobileType = "2"; // 设备类型
        // spu and dbHelp are created here, after initClick has run. The listeners use them only
        // when clicked, but a tap before this point would find them null.
        spu = new SharedPreferencesUtil(CpicClaimActivity.this);
        dbHelp = new NewDBhelp(CpicClaimActivity.this);
        try {
            // Clears the stored address to an empty string every time this screen is created.
            spu.addAttribute("address", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply returns to onSuccess under GET_PHONE_NO as a ReturnNewTaskVO. Errors go to
        // onResultStr or onFailure under request code 1, and both finish the screen with result 0.
        sendData(installRequestVO(mobile, validCode, mobileType, version),
                "正在查询数据，请稍候...", GET_PHONE_NO, ReturnNewTaskVO.class);
    }

    /**
     * Bypasses the network: the user picks one of two JSON payloads from string resources, which
     * Gson parses into returnNewTask before initDate runs. If parsing fails, returnNewTask keeps
     * its previous value.
     */
    private void initTest() {
        MessageDialog msd = new MessageDialog(CpicClaimActivity.this,
                new MessageDialog.SubmitOnClick() {
                    @Override
                    public void onSubmitOnClick() {
                        String resultStr = getResources().getString(R.string.newtask_str);
                        LogUtil.i(TAG, resultStr);
                        try {
                            returnNewTask = new Gson().fromJson(resultStr, ReturnNewTaskVO.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        initDate(returnNewTask);
                    }
                }, "提示！", "请选择下面的案件类型进行进入", "新案件", "已提交案件",
                new MessageDialog.CancelOnClick() {
                    @Override
                    public void onCancelOnClick() {
                        // 这是已提交案件
                        String resultStr = getResources().getString(R.string.submit_task_str);
                        LogUtil.i(TAG, resultStr);
                        try {
                            returnNewTask = new Gson().fromJson(resultStr, ReturnNewTaskVO.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        initDate(returnNewTask);
                    }
                });
        msd.show();
        // Set after show, the flag stops back presses and outside touches from closing the dialog,
        // so the user must pick one of the two case types.
        msd.setCancelable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String result = "0";
        try {
            // The caseNo + "_f" flag is set to "1" by onFailure when the case has been sent back.
            // If returnNewTask is still null, the exception is swallowed and result stays "0".
            result = spu.getAttribute(returnNewTask.getCaseNo() + "_f", "0");
        } catch (Exception e) {
        }
        // A "1" flag finishes the screen with result 1. The code after this still runs, so the
        // flag is reset to "0" either way.
        if ("1".equals(result) || result == "1") {
            setResult(1);
            finish();
        }
        try {
            // Resets the flag so that a later restart does not close the screen again. One retry
            // is made, and a second failure is ignored.
            spu.addAttribute(returnNewTask.getCaseNo() + "_f", "0");
        } catch (Exception e) {
            try {
                spu.addAttribute(returnNewTask.getCaseNo() + "_f", "0");
            } catch (Exception e1) {

            }
        }
        displayBriefMemory("回到主页");
    }

    private RequestVO installRequestVO(String mobile, String validCode,
                                       String mobileType, String version) {
        RequestVO request = new RequestVO();
        // Packs the four login values into the NewTask payload. The server reply becomes the
        // ReturnNewTaskVO that the rest of the screen depends on.
        FindTaskVO ftv = new FindTaskVO();
        ftv.setMobile(mobile);
        ftv.setValidCode(validCode);
        ftv.setMobileType(mobileType);
        ftv.setVersion(version);
        System.out.println("版本号：" + version);
        request.setSendData(ftv);
        request.setFunctionName("NewTask");
        return request;
    }

    /**
     * Builds the cancel-self-service request with ifConnect "2" and an empty messageId. The cancel
     * button, the self-service prompt and the network warning all send it under request code
     * 10000.
     */
    public RequestVO sendP17Data() {
        RequestVO request = new RequestVO();
        request.setFunctionName("backp17");
        BackP17VO backp17 = new BackP17VO();
        backp17.setCaseNo(returnNewTask.getCaseNo());
        backp17.setTaskSerialNo(returnNewTask.getTaskSerialNo());
        backp17.setIfConnect("2");
        backp17.setMessageId("");
        request.setSendData(backp17);
        return request;
    }

    /**
     * The parameter is never read; values come from the field returnNewTask, and every shown
     * caller passes that same field.
     */
    private void initDate(ReturnNewTaskVO rntv) {
        try {
            spu.addAttribute("reportno", returnNewTask.getReportno());
            LogUtil.w("添加机构代码", spu.getAttribute("reportno"));
            // When a previous case left isSubmit at "1" and the new task has type "0", the flag is
            // reset to "0" so the new case does not start as already submitted.
            if ("1".equals(spu.getAttribute("isSubmit", "0")) && "0".equals(returnNewTask.getTaskType())) {
                spu.addAttribute("isSubmit", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int requestCode, DataVO resultVO) {
        super.onSuccess(requestCode, resultVO);
        if (requestCode == GET_PHONE_NO) {
            // Stored as the current task for every later request, label and database query.
            returnNewTask = (ReturnNewTaskVO) resultVO;
            try {
                // Each preference write is retried once if it throws. This key is "caseNo", while
                // setDate writes "caseno" in lowercase, so the two keys are stored separately.
                spu.addAttribute("caseNo", returnNewTask.getCaseNo());
            } catch (Exception e) {
                try {
                    spu.addAttribute("caseNo", returnNewTask.getCaseNo());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            try {
                spu.addAttribute("taskSerialNo",
                        returnNewTask.getTaskSerialNo());
            } catch (Exception e) {
                try {
                    spu.addAttribute("taskSerialNo",
                            returnNewTask.getTaskSerialNo());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

            setDate(returnNewTask);
            // Only task types "0" and "1" run the speed test. Type "2", a continued case, only
            // gets its labels refreshed by setDate.
            if (returnNewTask.getTaskType().equals("0")
                    || returnNewTask.getTaskType().equals("1")) {// 新案件和续接一个案件两种
                testNetSpeed();
            }
        } else if (requestCode == 10086) {// 案件状态
            returnTask1 = (ReturnTaskStatus) resultVO;
            // The four status checks use different taskType/optType pairs, so at most one of them
            // matches. For example, taskType "1" with optType "1" only shows the self-service
            // prompt.
            if (returnTask1.getTaskType().equals("1")
                    && returnTask1.getOptType().equals("1")) {// 自助索赔
                messageDialog2 = new MessageDialog(CpicClaimActivity.this,
                        new MessageDialog.SubmitOnClick() {
                            @Override
                            public void onSubmitOnClick() {
                                // The "取消自助" button sends backp17 under code 10000. The "进入自助"
                                // button runs the cancel callback below.
                                sendData(sendP17Data(), "正在取消自助，请稍后...", 10000);
                            }
                        }, "温馨提示", claim_hintStr, "取消自助", "进入自助", 1, 1,
                        new MessageDialog.CancelOnClick() {

                            @Override
                            public void onCancelOnClick() {
                                // comSDCardSize(20) returning true leads to the "not enough
                                // storage" message and no camera. Otherwise CameraActivity opens
                                // with request code 12 and returnNewTask.
                                if (SDCardUtil.comSDCardSize(20)) {
                                    new MessageDialog(CpicClaimActivity.this, R.style.dialog,
                                            new MessageDialog.SubmitOnClick() {
                                                @Override
                                                public void onSubmitOnClick() {
                                                }
                                            }, "温馨提示", "当前内存卡容量不足，不能进行拍照", "确定", "", 0).show();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("returnNewTask",
                                            returnNewTask);
                                    LogUtil.i("content", returnNewTask.getReportno());
                                    mStartActivity(bundle,
                                            CameraActivity.class, 12);
                                }
                            }
                        }, false);
                messageDialog2.show();
            }
            // Regular supplement: task type "0" with optType "1". It runs only when the server
            // listed supplement items, so an empty supplement list opens nothing.
            if (returnTask1.getTaskType().equals("0")
                    && returnTask1.getOptType().equals("1")
                    && returnTask1.getSupplyInfo().size() != 0) {// 常规补传
                try {
                    // Marks the case with a caseNo + "g" flag of "1" before the reshoot camera
                    // opens. A failed write is retried once.
                    spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                } catch (Exception e) {
                    try {
                        spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                if (SDCardUtil.comSDCardSize(20)) {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {

                        }
                    }, "温馨提示", "当前内存卡容量不足，不能进行拍照", "确定", "", 0).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    bundle.putSerializable("returnTask1", returnTask1);
                    LogUtil.i("content", returnNewTask.getReportno());
                    mStartActivity(bundle, ReshootCameraActivity.class, 12);
                }

            }

            if (returnTask1.getTaskType().equals("0")
                    && returnTask1.getOptType().equals("2")
                    && returnTask1.getSupplyInfo().size() != 0) {// 赔案补传
                try {
                    // Resets the document flag to "0". setDate shows "单证已成功补传" only when this flag
                    // is "1", so the document label reads as not yet supplemented the next time
                    // setDate runs.
                    spu.addAttribute("dz", "0");
                    spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                } catch (Exception e) {
                    try {
                        spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                if (SDCardUtil.comSDCardSize(20)) {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {

                        }
                    }, "温馨提示", "当前内存卡容量不足，不能进行拍照", "确定", "", 0).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    bundle.putSerializable("returnTask1", returnTask1);
                    LogUtil.i("content", returnNewTask.getReportno());
                    mStartActivity(bundle, DocumentsCameraActivity.class, 12);
                }
            }
            if (returnTask1.getOptType().equals("1")
                    && returnTask1.getTaskType().equals("2")
                    && returnTask1.getTaskStatusInfo() != null) {// 续接案件
                // Continued case: counts the pictures still at picState '0'. With 3 pending,
                // UploadPicturesActivity opens; with 0, CaseStateActivity opens and also receives
                // returnTask1.
                current = dbHelp.picNobyWhere("taskSerialno = " + sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = " + sqlLiteral(returnNewTask.getCaseNo()) + " and picState = '0'");
                if (current > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    mStartActivity(bundle, UploadPicturesActivity.class);
                } else if (current <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    bundle.putSerializable("returnTask1", returnTask1);
                    mStartActivity(bundle, CaseStateActivity.class);
                }
            }
        } else if (requestCode == 110) {
            // Code 110 reads returnTask1 without assigning it, so it depends on an earlier 10086
            // reply having stored it.
            if (returnTask1.getTaskType().equals("2")) {
                try {
                    spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                } catch (Exception e) {
                    try {
                        spu.addAttribute(returnNewTask.getCaseNo() + "g", "1");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                if (SDCardUtil.comSDCardSize(20)) {
                    new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                        @Override
                        public void onSubmitOnClick() {
                        }
                    }, "温馨提示", "当前内存卡容量不足，不能进行拍照", "确定", "", 0).show();
                    // With too little storage the method returns here, so the taskType "2" /
                    // optType "2" block below is skipped as well.
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    bundle.putSerializable("returnTask1", returnTask1);
                    LogUtil.i("content", returnNewTask.getReportno());
                    mStartActivity(bundle, DocumentsCameraActivity.class, 12);
                }
            }
            // When storage suffices and optType is "2", both this block and the one above run, so
            // DocumentsCameraActivity and then an upload or case-state screen are started.
            if (returnTask1.getTaskType().equals("2")
                    && returnTask1.getOptType().equals("2")) {
                current = dbHelp.picNobyWhere("taskSerialno = "
                        + sqlLiteral(returnNewTask.getTaskSerialNo())
                        + " and caseNo = "
                        + sqlLiteral(returnNewTask.getCaseNo())
                        + " and picState = '0'");
                if (current > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    mStartActivity(bundle, UploadPicturesActivity.class);
                } else if (current <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnNewTask", returnNewTask);
                    bundle.putSerializable("returnTask1", returnTask1);
                    mStartActivity(bundle, CaseStateActivity.class);
                }
            }
        }
    }

    private static String sqlLiteral(String value) {
        // String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
        // single quotes and doubles any quote inside it. For example, ab'c becomes 'ab''c', and
        // null becomes 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void setDate(ReturnNewTaskVO returnNewTask) {
        // Refreshes the pending-picture count that the continued-case branches also compute, using
        // the same escaped where clause.
        current = dbHelp.picNobyWhere("taskSerialno = "
                + sqlLiteral(returnNewTask.getTaskSerialNo()) + " and caseNo = "
                + sqlLiteral(returnNewTask.getCaseNo()) + " and picState = '0'");
        caseNo.setText("案件号：" + returnNewTask.getCaseNo());
        caseNo_1.setText("案件号：" + returnNewTask.getCaseNo());
        caseNo_3.setText("案件号：" + returnNewTask.getCaseNo());
        text_1.setText("点击进入拍照");
        // Only task type "2" changes the photo hint to viewing the case's progress. Any other type
        // keeps the "点击进入拍照" text set just above.
        if ("2".equals(returnNewTask.getTaskType())) {// 续接案件
            text_1.setText("点击查看案件进展");
        }
        if ("1".equals(spu.getAttribute("dz"))) {
            text_4.setText("单证已成功补传,请等待审核");
        } else {
            text_4.setText("点击进入补传单证照片");
        }

        // Takes the last four characters of the case number. For example, 20230001234 gives 1234.
        // A case number shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        case_tailNo = returnNewTask.getCaseNo().substring(returnNewTask.getCaseNo().length() - 4);
        claim_hintStr = getResources().getString(R.string.claim_hintStr_1) + case_tailNo + getResources().getString(R.string.claim_hintStr_2);
        // A second preferences instance writes the server's taskType. Both entry buttons overwrite
        // this key with "1" or "2" right before each status query.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(CpicClaimActivity.this);
        try {
            sharedPreferencesUtil.addAttribute("caseno", returnNewTask.getCaseNo());
            sharedPreferencesUtil.addAttribute("taskSerialNo", returnNewTask.getTaskSerialNo());
            sharedPreferencesUtil.addAttribute("taskType", returnNewTask.getTaskType());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        initDate(returnNewTask);
        // Records the task in the local database each time labels are refreshed, both after the
        // NewTask reply and after a child screen returns result 1.
        final NewDBhelp db = new NewDBhelp(this);
        db.addTask(returnNewTask);
    }

    @Override
    public void onResultStr(int reqestCode, String resultStr) {
        super.onResultStr(reqestCode, resultStr);
        Toast.makeText(this, "案件状态错误=" + reqestCode, 3000);
        // Code 10000 means the cancel request came back. Confirming the dialog finishes the screen
        // with result 1, so the caller can tell that self-service was cancelled.
        if (reqestCode == 10000) {
            new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                @Override
                public void onSubmitOnClick() {
                    setResult(1);
                    finish();
                }
            }, "温馨提示", "取消自助成功，稍后我们的查勘人员将与您联系。", "确定", "", 0).show();
        } else if (reqestCode == 1) {
            new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                @Override
                public void onSubmitOnClick() {
                    setResult(0);
                    finish();
                }
            }, "温馨提示", getResources().getString(R.string.httpErrorInfo), "确定", "取消", 0).show();
        } else {
            new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                @Override
                public void onSubmitOnClick() {

                }
            }, "温馨提示", getResources().getString(R.string.httpErrorInfo), "确定", "取消", 0).show();
        }
    }

    @Override
    public void onFailure(int requestCode, String resultStr) {
        // Saved in a field because the dialog callback below runs later and needs this text to
        // decide whether to mark the case as sent back.
        failureMessage = resultStr;
        Toast.makeText(this, "案件状态错误11=" + requestCode, 3000);
        if (requestCode == 10000) {

            new ItemDialog(this, new ItemDialog.DialogOnItemOnClick() {
                @Override
                public void onItemOnClick(View view) {
                    // The left button dials through ACTION_CALL, which needs the CALL_PHONE
                    // permission. The centre button closes any open prompt or warning and finishes
                    // with result 1, and the right button does nothing.
                    if (view.getId() == R.id.leftBtn) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "5550100"));
                        startActivity(intent);
                    } else if (view.getId() == R.id.centerBtn) {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                        if (messageDialog2 != null && messageDialog2.isShowing()) {
                            messageDialog2.dismiss();
                        }
                        setResult(1);
                        finish();
                    } else if (view.getId() == R.id.rightBtn) {

                    }
                }
            }, "温馨提示", resultStr).show();

        } else if (requestCode == 1) {
            new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                @Override
                public void onSubmitOnClick() {
                    setResult(0);
                    finish();
                }
            }, "温馨提示", resultStr, "确定", "取消", 0).show();
        } else {
            new MessageDialog(CpicClaimActivity.this, R.style.dialog, new MessageDialog.SubmitOnClick() {
                @Override
                public void onSubmitOnClick() {
                    // Only the exact message "案件已退回" sets the caseNo + "_f" flag checked by
                    // onRestart and finishes the screen. Any other message just closes the dialog.
                    if ("案件已退回".equals(failureMessage)) {
                        try {
                            spu.addAttribute(returnNewTask.getCaseNo() + "_f", "1");
                        } catch (Exception e) {
                            try {
                                spu.addAttribute(returnNewTask.getCaseNo() + "_f", "1");
                            } catch (Exception e1) {
                            }
                        }
                        finish();
                    }

                }
            }, "温馨提示", resultStr, "确定", "取消", 0).show();
        }
    }

    /**
     * 测试网络速度
     */
    public void testNetSpeed() {
        // Starts the speed test as an AsyncTask with no parameters. Its pre and post steps show
        // and hide the progress dialog on the UI thread.
        new SendData().execute();
    }

    /**
     * 检测网络速度的异步任务
     */
    class SendData extends AsyncTask<String, Void, Float> {
        /**
         * result is "1" or "0" as reported by the download callback or forced to "0" by an
         * exception. netNum holds the last speed the callback reported.
         */
        String result = "1";
        float netNum = 0;

        protected void onPreExecute() {
            super.onPreExecute();
            startProgressDialog("正在检测网络速度,请稍后...");
        }

        protected Float doInBackground(String... params) {
            Float speed = 0F;
            try {
                AndroidHttpServer ahs = new AndroidHttpServer(CpicClaimActivity.this);
                // The callback compares each reported speed with 40: 40 or more sets result to
                // "1", anything lower sets it to "0". Any exception also forces "0" and leaves the
                // returned speed at 0.
                speed = ahs.downLoadPic("/pic/busy.jpg", 5,
                        new AndroidHttpServer.NetStutrs() {
                            @Override
                            public void result(float netN) {
                                LogUtil.i("CpicClaimAcitivity", "netN=" + netN);
                                if (netN >= 40.0f) {
                                    netNum = netN;
                                    result = "1";
                                } else {
                                    netNum = netN;
                                    result = "0";
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                result = "0";
            }
            return speed;
        }

        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            stopProgressDialog();
            LogUtil.i("111", "result=" + this.result + "-------netN=" + netNum
                    + " --ffffffff" + result);
            // The warning appears when the callback flagged a low speed, the returned value is
            // null, or it is 40 or less. For example, a callback reading of 40 gives result "1",
            // but a returned 40.0 still triggers the warning because of the <= test.
            if (this.result.equals("0") || result == null || result <= 40.0f) {
                netWorkFail(netNum);
            }
        }
    }

    public void netWorkFail(float netN) {
        // The "取消自助" button sends backp17 under code 10000, and "继续使用" simply closes the dialog.
        // The netN argument does not appear in the text.
        messageDialog = new MessageDialog(CpicClaimActivity.this,
                new MessageDialog.SubmitOnClick() {
                    @Override
                    public void onSubmitOnClick() {
                        sendData(sendP17Data(), "正在取消自助，请稍后...", 10000);
                    }
                }, "温馨提示",
                "当前位置网络信号较差，将严重影响自助体验，建议您取消现场自助，改由查勘员提供更专业的现场查勘服务。", "取消自助", "继续使用", 1, false);

        isBackP17 = true;
        messageDialog.show();
        // The listener is attached after show but still fires on the later dismiss, which clears
        // isBackP17.
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isBackP17 = false;
            }
        });
    }

    /**
     * 注册屏幕广播监听器
     */
    private void registerScreenBroadcastReceiver() {
        try {
            screenBroadcastReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off broadcasts are delivered only to receivers registered in code.
            // Using the application context means onDestroy must unregister from that same
            // context.
            getApplicationContext().registerReceiver(screenBroadcastReceiver,
                    filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕广播接收器
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // The combined test is true only for ACTION_SCREEN_OFF, so screen-on broadcasts leave
            // screenOn unchanged.
            if (!Intent.ACTION_SCREEN_ON.equals(action)
                    && Intent.ACTION_SCREEN_OFF.equals(action)) // 锁屏
            {
                screenOn = false;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Result 1 from any child marks the task as continued ("2")
        // and redraws the labels, so the photo hint switches to viewing progress. Results 2 and 3
        // close this screen with result 1, and RESULT_CANCELED is ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == 1) {
                returnNewTask.setTaskType("2");
                setDate(returnNewTask);
            } else if (resultCode == 2) {
                setResult(1);
                finish();
            } else if (resultCode == 3) {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a null receiver. The receiver is assigned before registerReceiver is
        // called, so the field is set even if that call threw.
        if (screenBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(screenBroadcastReceiver);
        }
    }
}
