/*
 * Formats the current time in the default time zone. The fixed locale keeps the text the same
 * whatever the device language is.
 */
package cn.com.fenrimex.estar.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 当前时间，格式与案件的报案时间相同：yyyy-MM-dd HH:mm:ss（拍照时间、水印用）
	 */
	public static String getDateSerial() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
