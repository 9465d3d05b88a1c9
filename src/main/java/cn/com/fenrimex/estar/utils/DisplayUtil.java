package cn.com.fenrimex.estar.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	/**
	 * dp 换算为像素（四舍五入）
	 */
	public static int dipToPixels(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the value: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, which is 5 px.
		return (int) (dip * density + 0.5f);
	}
}
