/*
 * Receives the explicit broadcast that ImageService sends when an upload pass counts down to zero,
 * and only writes a log entry.
 */
package cn.com.fenrimex.estar.serviece;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.fenrimex.estar.utils.LogUtil;

import java.util.Calendar;

public class ConnectionChangeReceiver extends BroadcastReceiver {  
	
    Calendar calendar;
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	LogUtil.f("receiver", "定时器服务启动");
    } 
     
}
