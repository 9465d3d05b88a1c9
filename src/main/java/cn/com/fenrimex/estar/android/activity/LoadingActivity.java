/*
 * Runs the first login step when an accessToken extra is present; otherwise it sends the user
 * straight to LandingActivity. With a token, two background requests go to the "loginUrl" address.
 * The first sends an empty JSON body, and its response body is kept in responseBodyVO. If its
 * loginStatus is non-empty, the second request sends that body's loginName. The user's phone
 * number from the second response then goes to CpicClaimActivity as "mobile". An empty result,
 * exception or null body at either step leads to LandingActivity, and every onCreate clears the
 * stored validCode.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.cpic.interlinkage.GetParam;
import cn.com.fenrimex.estar.android.cpic.interlinkage.HttpClientUtils;
import cn.com.fenrimex.estar.android.cpic.interlinkage.ResponseBodyVO;
import cn.com.fenrimex.estar.android.cpic.interlinkage.ResultVO;
import cn.com.fenrimex.estar.utils.AndroidHttpServer;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 加载页面，登录接口的第一步
 */

public class LoadingActivity extends BaseActivity {

    private TextView title ;
    private ImageView carphotoimaged;
    SharedPreferencesUtil spu ;
    private String accessToken ;
    private String url = "";
    private HashMap map = new HashMap();
    /**
     * Written by each task in the background and read by LoginTask2. LoginTask2 only starts from
     * LoginTask.onPostExecute, so the first write happens before the read.
     */
    private ResponseBodyVO responseBodyVO = new ResponseBodyVO() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzck_activity_loading);
        initView();

        accessToken = getIntent().getStringExtra("accessToken") ;
        // Resolved before initData so the tasks see the address.
        url = AndroidHttpServer.getHttpUrl("loginUrl");
        // A null and an empty token both take the redirect.
        if(accessToken!=null&&!"".equals(accessToken)){

            initData() ;

        }else{

            Intent intent = new Intent(LoadingActivity.this,LandingActivity.class);
            startActivity(intent);
            finish();
        }

        // Runs even after finish() in the redirect branch, because finish does not stop onCreate,
        // so the stored code is reset on every launch.
        spu = new SharedPreferencesUtil(LoadingActivity.this);

        try {
            spu.addAttribute("validCode","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        carphotoimaged = (ImageView) findViewById(R.id.carphotoimage);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.zzck_backgroundphoto, carphotoimaged);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.self_claim);
    }


    private void initData() {

        // Stopped on every task outcome and again in onDestroy.
        startProgressDialog("正在获取用户信息");

        LoginTask loginTask = new LoginTask() ;
        loginTask.execute() ;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgressDialog() ;
    }



    class LoginTask extends AsyncTask<Object, String, String>{

        @Override
        protected String doInBackground(Object... params) {

            String transCode = "T2001" ;
            String requestBodyJson = "{}" ;
            String result = "" ;

            try {


                // getLogin returns two arrays, keys at index 0 and values at index 1, which are
                // posted as parameters. A bad cast or network failure lands in the catch and
                // yields "".
                Object[] loginParams = new GetParam().getLogin(transCode,accessToken,requestBodyJson) ;
                String[] keys = (String[]) loginParams[0] ;
                String[] values = (String[]) loginParams[1] ;

                HttpClientUtils httpClientUtils = new HttpClientUtils() ;
                String responseStr = httpClientUtils.postParams(url,keys,values);

                // A null response makes Gson return null, so the next line throws and the catch
                // returns "".
                ResultVO resultVO = new Gson().fromJson(responseStr,ResultVO.class);

                responseBodyVO = resultVO.getResponseBody() ;

                if(responseBodyVO == null){
                    result = "" ;
                }else{
                    result =  responseBodyVO.getLoginStatus() ;
                }


            } catch (Exception e) {
                e.printStackTrace();
                result = "" ;
            }
            return result;
        }



        @Override
        protected void onPostExecute(String result) {


            // Any non-empty loginStatus continues, whatever its content. The dialog stays open
            // while the second task runs.
            if(result!=null&&!"".equals(result)){

                new LoginTask2().execute();

            }else{
                stopProgressDialog();
                Intent intent = new Intent(LoadingActivity.this,LandingActivity.class);
                startActivity(intent);
                finish();
            }
        }


    }


    class LoginTask2 extends AsyncTask<Object, String, String>{

        @Override
        protected String doInBackground(Object... params) {

            String transCode = "T2002" ;
            HashMap requestBodyMap = new HashMap() ;
            // Non-null here, because LoginTask only starts this task when it got a non-null body.
            requestBodyMap.put("loginName",responseBodyVO.getLoginName());
            String result = "" ;

            // Produces a single-key JSON object carrying loginName.
            String requestBodyJson = new Gson().toJson(requestBodyMap) ;

            try {


                Object[] loginParams = new GetParam().getLogin(transCode,accessToken,requestBodyJson) ;
                String[] keys = (String[]) loginParams[0] ;
                String[] values = (String[]) loginParams[1] ;

                HttpClientUtils httpClientUtils = new HttpClientUtils() ;
                String responseStr = httpClientUtils.postParams(url,keys,values);

                ResultVO resultVO = new Gson().fromJson(responseStr,ResultVO.class);

                responseBodyVO = resultVO.getResponseBody() ;

                if(responseBodyVO == null){
                    result = "" ;
                }else{
                    result = url ;
                    // A null user throws inside the try, which makes the result "" and sends the
                    // user to LandingActivity.
                    result = responseBodyVO.getUser().getTelphone() ;
                }


            } catch (Exception e) {
                e.printStackTrace();
                result = "" ;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result!=null&&!"".equals(result)){
                stopProgressDialog();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the phone number is forwarded, unlike the LandingActivity path, which also
                // passes validCode.
                bundle.putString("mobile",result);
                intent.putExtras(bundle);
                intent.setClass(LoadingActivity.this,CpicClaimActivity.class);
                startActivity(intent);
                finish();
            }else{
                stopProgressDialog();
                Intent intent = new Intent(LoadingActivity.this,LandingActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

}
