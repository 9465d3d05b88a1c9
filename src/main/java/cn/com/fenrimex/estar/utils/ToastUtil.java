/*
 * Shows a text toast, mapping a duration in milliseconds onto Toast's two lengths.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

	/**
	 * 显示一条文字提示。Toast 只有长短两种时长，超过 2 秒的按长时显示。
	 */
	public static void TextToast(Context context, String text, int duration) {
		// Only values above 2000 count as long: 2000 gives short, 2001 gives long.
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
				.show();
	}
}
