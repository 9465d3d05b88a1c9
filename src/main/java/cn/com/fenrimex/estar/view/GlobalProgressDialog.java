/*
 * Builds and animates a centered, non-cancelable loading dialog with a rounded, translucent dark
 * background. createDialog creates the instance with the GlobalProgressDialog style and inflates
 * the loading layout. It then reshapes the layout's root LinearLayout into a vertical 220 by 100
 * dp box and stores the dialog in a static field. onWindowFocusChanged adjusts the loading image
 * and starts its frame animation, and setMessage fills in the text line. createDialog has to run
 * first: the focus handler returns early while the static field is null, and both handlers expect
 * the views of that layout.
 */
package cn.com.fenrimex.estar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.utils.DisplayUtil;

import com.fenrimex.cmp.R;

/**
 * Global自定义进度对话框
 */
public class GlobalProgressDialog extends Dialog {
	
	/**
	 * Holds the dialog built by the latest createDialog call. onWindowFocusChanged and setMessage
	 * act on the receiver, not on this shared instance.
	 */
	private static GlobalProgressDialog customProgressDialog = null;
	/**
	 * Context
	 */
	private Context context = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GlobalProgressDialog(Context context){
		super(context);
		this.context = context;
	}
	
	public GlobalProgressDialog(Context context, int theme) {
        super(context, theme);
    }
	
	/**
	 * 创建进度提示框
	 * @param context
	 * @return
	 */
	public static GlobalProgressDialog createDialog(Context context){
		// The themed constructor is used here, so the context field stays null on dialogs built
		// this way.
		customProgressDialog = new GlobalProgressDialog(context, R.style.GlobalProgressDialog);
		customProgressDialog.setContentView(R.layout.zzck_dialog_loading_global_progress);
		WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes(); //取得窗口属性
		layoutParams.gravity = Gravity.CENTER; //窗口位置居中
		customProgressDialog.setCancelable(false);
		// The content frame gets the rounded translucent shape from getShape as its background, so
		// the dialog body shows as a dark rounded card.
		customProgressDialog.findViewById(android.R.id.content).setBackgroundDrawable(getShape());
		// The layout's root must be a LinearLayout that is the first child of the content
		// FrameLayout; any other root type throws ClassCastException here.
		LinearLayout parentLayout = (LinearLayout) ((FrameLayout)customProgressDialog.findViewById(android.R.id.content)).getChildAt(0);
		parentLayout.setGravity(Gravity.CENTER);
		// FrameLayout params are needed because the parent is the content frame; DisplayUtil
		// converts 220 by 100 dp to pixels for the screen density.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dipToPixels(context, 220), DisplayUtil.dipToPixels(context, 100));
		parentLayout.setLayoutParams(params);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		return customProgressDialog;
	}
	
	public static Drawable getShape(){
		GradientDrawable gd = new GradientDrawable();//创建drawable 
		// The radius is in pixels, not dp, so the rounding looks smaller on denser screens.
		gd.setCornerRadius(12);//设置矩形的4个角弧度
		// The colour is ARGB: alpha 0x9a (154 of 255, about 60% opaque) over black.
		gd.setColor(Color.parseColor("#9a000000"));//设置矩形的背景颜色
		return gd;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		
		// This returns until createDialog has built an instance; after that it runs on every focus
		// change and restarts the animation each time.
		if (customProgressDialog == null){
			return;
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		LinearLayout.LayoutParams linearLayoutParmas = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		// Margins are raw pixels: 10 above the image and 13 below it.
		linearLayoutParmas.setMargins(0, 10, 0, 13);
		linearLayoutParmas.gravity = Gravity.CENTER_HORIZONTAL;
		// The image background must be an AnimationDrawable from the layout; starting it here
		// works because the window is attached once focus arrives.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
	
	/**
	 * 
	 * [Summary]
	 *       setTitile 标题
	 * @param strTitle
	 * @return
	 *
	 */
	public GlobalProgressDialog setTitile(String strTitle){
		// strTitle is ignored, and the method returns the dialog from the latest createDialog call
		// rather than this.
		return customProgressDialog;
	}
	
	/**
	 * 
	 * [Summary]
	 *       setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public GlobalProgressDialog setMessage(String strMessage){
		TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		// The text is set to white at 16sp so it reads against the dark background.
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setTextSize(16);
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		
		LinearLayout.LayoutParams linearLayoutParmas = (LinearLayout.LayoutParams)tvMsg.getLayoutParams();
		linearLayoutParmas.gravity = Gravity.CENTER_HORIZONTAL;
		
		// It returns this so calls can be chained after createDialog.
		return this;
	}
}
