/*
 * Start screen that sends the user to WelcomeActivity on the first launch and to MainActivity on
 * later launches. It decides by a marker value stored in welcome.txt through PostInfoToFile.
 */
package com.fenrimex.cpichealth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.file.PostInfoToFile;

/**
 * 架构欢迎界面
 */
@SuppressLint("HandlerLeak")
public class BangerActivity extends Activity {

	private ViewGroup view;
	private String fileName = "welcome.txt";
	private String fileValue = "ISFIRST";
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				view.findViewWithTag("iv"+msg.what).setVisibility(View.VISIBLE);
				if(msg.what<7){
					handler.sendEmptyMessageDelayed(msg.what+1, 300);
				}else{
					handler.sendEmptyMessageDelayed(msg.what+1, 200);
				}
				break;
			default:
				toNext();
				break;
			}
		}
	};
   @Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toNext();
		
	} 
    
	/**
	 * Any stored value other than "ISFIRST" counts as a first launch. The marker is written before
	 * leaving, so the welcome screen shows only once.
	 */
	private void toNext() {
		PostInfoToFile util = new PostInfoToFile();
		String isFirst = util.getFileValues(fileName,this); 
		if(!isFirst.equals(fileValue))
		{
			//这是第一次
			util.post(this, fileName, fileValue);
			//显示欢迎界面 
			Intent intent = new Intent(BangerActivity.this,WelcomeActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(BangerActivity.this,MainActivity.class);
			startActivity(intent);
		}
		// finish removes this screen from the back stack, so Back from the next screen does not
		// return here.
		finish();
		//请求系统回收资源
		System.gc();
	}
}
