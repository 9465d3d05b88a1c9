/*
 * A wait dialog built from the shared progress style and layout, with a fixed message. It cannot
 * be cancelled, so the back key leaves it open and code must dismiss it.
 */
package cn.com.fenrimex.estar.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenrimex.cmp.R;

/**
 * 拍照后处理照片时显示的等待框（与全局进度框同样的样式）。
 */
public class RotateImageDialog extends Dialog {

	public RotateImageDialog(Context context) {
		super(context, R.style.GlobalProgressDialog);
		setContentView(R.layout.zzck_dialog_loading_global_progress);
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText("正在处理照片，请稍后...");
		setCancelable(false);
	}
}
