/*
 * Turns a photo's EXIF orientation tag into a clockwise rotation in degrees, with -1 kept apart
 * from 0 to mean the file could not be read.
 */
package cn.com.fenrimex.estar.utils;

import android.media.ExifInterface;

/**
 * 图片工具
 */
public class ImageViewUtil {

	/**
	 * 读取照片 EXIF 的旋转角度：0、90、180、270；读不出时返回 -1。
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag defaults to normal, and mirrored or other orientations also fall
			// through to the default, so all of these return 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			LogUtil.i("ImageViewUtil", "readPictureDegree: " + e);
			return -1;
		}
	}
}
