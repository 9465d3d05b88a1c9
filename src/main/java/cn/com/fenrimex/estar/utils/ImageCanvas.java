/*
 * Stamps a four-line text caption onto the bottom-left of a JPEG on disk, and rotates or re-saves
 * JPEGs, overwriting the file at the given path. Both writing paths, watermarkBitmap and savePic,
 * follow the same order: readExifInfo on the path caches an ExifInterface in a field, the bitmap
 * is compressed back to that path at quality 85, and writeExifInfo saves through the cached
 * interface with the Make tag set. The width and height fields then hold the size of the last
 * image written.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.text.TextPaint;

import cn.com.fenrimex.estar.commom.NewDBhelp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageCanvas {
	/**
	 * Size of the last image written by watermarkBitmap or savePic; zero until one of them
	 * succeeds.
	 */
	private int height;
	private int width;
	private String prompt;
	private String Phonetime;
	private String Mobile;
	private Context context;
	private NewDBhelp dp;
	/**
	 * Interface opened by the latest readExifInfo call and saved by writeExifInfo; it is the only
	 * link between the two calls.
	 */
	private ExifInterface exifInfo;
	private int current;

	/**
	 * Default captions, looked up at picType minus one, so picType must be between 1 and 13 when
	 * no picture name is given; "1" yields 全车照片左前方.
	 */
	public static final String[] prompt_text = { "全车照片左前方", "全车照片右后方",
			"碰撞物体", "损失部位", "驾驶证", "行驶证", "车架号", "", "", "身份证", "银行卡", "驾驶证",
			"行驶证" };
	// 图片操作类型
	public String[] pictyte = new String[0];

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ImageCanvas(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 添加水印
	 * 
	 * @param path
	 *            图片路径
	 */
	public void watermarkBitmap(String path, String empCde, int textSize,
			String time, String latitudeStra, String longitudeStra,
			String phoneTime, String mobile, String picType, int locat) {
		watermarkBitmap(path, empCde, textSize, time, latitudeStra,
				longitudeStra, phoneTime, mobile, picType, locat, "");

	}

	public void watermarkBitmap(String path, String empCde, int textSize,
			String time, String latitudeStra, String longitudeStra,
			String phoneTime, String mobile, String picType, int locat,
			String picName) {
		// parseInt runs before the picName check, so picType must be numeric even when a custom
		// name is supplied.
		current = Integer.parseInt(picType) - 1;
		//若及时照片名为空则使用默认照片名
		if ("".equals(picName)) {
			prompt = prompt_text[current];
		} else {
			prompt = picName;
		}
		// When the file does not exist, nothing is drawn or written and width and height keep
		// their previous values.
		if (new File(path).exists()) {
			// 添加水印文字
			// EXIF must be read before the file is overwritten. The readExifInfo call also stores
			// the ExifInterface that writeExifInfo saves through.
			Map<String, String> map = readExifInfo(path);
			Bitmap oldBitmap = BitmapFactory.decodeFile(path);
			int w = oldBitmap.getWidth();
			int h = oldBitmap.getHeight();
			// 设置希望生成的jpg大小
			Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// A fresh ARGB_8888 bitmap is drawn on because a bitmap from decodeFile is immutable
			// by default and a Canvas needs a mutable one.
			Canvas cv = new Canvas(newb);
			// 加载原图
			cv.drawBitmap(oldBitmap, 0, 0, null);
			Typeface font = Typeface.create("黑体", Typeface.BOLD);
			TextPaint textPaint = new TextPaint();// 设置颜色
			textPaint.setColor(Color.YELLOW);
			textPaint.setTypeface(font);
			// 容纳水印字体宽度
			textPaint.setStrokeWidth(1);
			textPaint.setTextSize(textSize);
			
			// add margin for photo
			int marginLeft = 30;
			
			SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
			// getAttribute returns an empty string when "address" is absent from the config
			// preferences, which later picks the no-coordinates place line.
			String addr = sp.getAttribute("address");
			//时间处理
			String timeLabel = "拍照时间：";

			// Captions stack upward from the bottom with baselines textSize plus 5 apart: for h
			// 1000 and textSize 20 they sit at 902, 927, 952 and 977.
			drawText(cv, marginLeft, h - textSize * 4 - 18, textPaint, "拍照类型："
					+ prompt);
			drawText(cv, marginLeft, h - textSize * 3 - 13, textPaint, "客户手机："
					+ mobile);
			// locat 1 takes the time from DateUtils and prints a fixed place line; any other value
			// shows phoneTime and the saved address.
			if (locat == 1 || "1".equals(locat)) {
				// 获取选择照片时间
				drawText(cv, marginLeft, h - textSize * 2 - 8, textPaint, timeLabel
						+ DateUtils.getDateSerial());
				drawText(cv, marginLeft, h - textSize - 3, textPaint,
						"拍照地点：本地选择照片无经纬度。");
			} else {
				drawText(cv, marginLeft, h - textSize * 2 - 8, textPaint, timeLabel
						+ phoneTime);
				// 如果获取经纬度失败 则提示未能获取经纬度信息
				if (!"".equals(addr)) {
					drawText(cv, marginLeft, h - textSize - 3, textPaint,
							"拍照地点：" + addr);
				} else {
					drawText(cv, marginLeft, h - textSize - 3, textPaint,
							"拍照地点：未能获得经纬度。");
				}
			}
			cv.save(Canvas.ALL_SAVE_FLAG);// 保存
			cv.restore();
			FileOutputStream out;
			try {
				out = new FileOutputStream(path);
				newb.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
				// The cached interface still holds the tags read from the original file, so the
				// writeExifInfo call below puts them into the re-encoded JPEG, which compress
				// writes without EXIF.
				width = newb.getWidth();
				height = newb.getHeight();
				// 压缩图片不保留exif信息。。
				writeExifInfo(path, map, empCde);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both bitmaps are recycled whether or not saving failed, so neither may be used
				// after this method.
				oldBitmap.recycle();
				newb.recycle();
			}
		}
	}

	public void drawText(Canvas canvas, float marginLeft, float marginTop,
			Paint font, String text) {
		// Runs on every call, so the caption is drawn in this colour rather than the yellow set
		// earlier, and the caller's Paint keeps it.
		font.setColor(Color.parseColor("#FF6100"));
		canvas.drawText(text, marginLeft, marginTop, font);
	}

	/**
	 * 获取字符串长度
	 * 
	 * @param Size
	 *            字符串大小s
	 */
	public static float getTextWidth(String str, float Size) {
		// Measures with a default-typeface paint, so widths can differ from the bold caption
		// paint.
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(Size);
		return FontPaint.measureText(str);
	}

	/*
	 * 旋转图片
	 * 
	 * @param path 原图片
	 * 
	 * @param rotate 旋转角度
	 */
	public Bitmap rotatePic(String path, float rotate) {
		// Rotating by 90 turns a 4000x3000 image into 3000x4000, since createBitmap sizes the
		// result to the rotated bounds; savePic then overwrites path with it.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap oldBitmap = BitmapFactory.decodeFile(path);
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
				oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
		savePic(newBitmap, path);
		return newBitmap;
	}

	/**
	 * Rotates a bitmap already in memory and writes it to path; tags carry over only if path
	 * already holds a readable image, because savePic reads them from that file first.
	 */
	public Bitmap rotatePic(Bitmap bmp, float rotate, String path) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		savePic(newBitmap, path);
		return newBitmap;
	}

	public void savePic(Bitmap newBitmap, String path) {
		// Tags are read from the existing file before the stream below replaces it.
		Map<String, String> map = readExifInfo(path);
		FileOutputStream out;
		try {
			out = new FileOutputStream(path);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			width = newBitmap.getWidth();
			height = newBitmap.getHeight();
			writeExifInfo(path, map, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取Exif信息
	 * 
	 * @param path
	 */
	public Map<String, String> readExifInfo(String path) {
		String TAG_DATETIME = ExifInterface.TAG_DATETIME;
		String TAG_FLASH = ExifInterface.TAG_FLASH;
		String TAG_FOCAL_LENGTH = ExifInterface.TAG_FOCAL_LENGTH;
		String TAG_GPS_ALTITUDE = ExifInterface.TAG_GPS_ALTITUDE;
		String TAG_GPS_ALTITUDE_REF = ExifInterface.TAG_GPS_ALTITUDE_REF;
		String TAG_GPS_DATESTAMP = ExifInterface.TAG_GPS_DATESTAMP;
		String TAG_GPS_LATITUDE = ExifInterface.TAG_GPS_LATITUDE;
		String TAG_GPS_LATITUDE_REF = ExifInterface.TAG_GPS_LATITUDE_REF;
		String TAG_GPS_LONGITUDE = ExifInterface.TAG_GPS_LONGITUDE;
		String TAG_GPS_LONGITUDE_REF = ExifInterface.TAG_GPS_LONGITUDE_REF;
		String TAG_GPS_PROCESSING_METHOD = ExifInterface.TAG_GPS_PROCESSING_METHOD;
		String TAG_GPS_TIMESTAMP = ExifInterface.TAG_GPS_TIMESTAMP;
		String TAG_IMAGE_LENGTH = ExifInterface.TAG_IMAGE_LENGTH;
		String TAG_IMAGE_WIDTH = ExifInterface.TAG_IMAGE_WIDTH;
		String TAG_MAKE = ExifInterface.TAG_MAKE;
		String TAG_MODEL = ExifInterface.TAG_MODEL;
		String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;
		String TAG_WHITE_BALANCE = ExifInterface.TAG_WHITE_BALANCE;
		// Keys are the constant names such as "TAG_DATETIME"; a value is null when the file lacks
		// that tag.
		Map<String, String> map = new HashMap<String, String>();

		try {
			// Cleared first, so a failed read leaves no earlier file's interface for writeExifInfo.
			exifInfo = null;
			exifInfo = new ExifInterface(path);
			// 拍照时间
			String datetime = exifInfo.getAttribute(TAG_DATETIME);
			map.put("TAG_DATETIME", datetime);
			String flash = exifInfo.getAttribute(TAG_FLASH);
			map.put("TAG_FLASH", flash);
			// 焦距
			String focal = exifInfo.getAttribute(TAG_FOCAL_LENGTH);
			map.put("TAG_FOCAL_LENGTH", focal);
			// 海拔
			String altitude = exifInfo.getAttribute(TAG_GPS_ALTITUDE);
			map.put("TAG_GPS_ALTITUDE", altitude);
			String altitude_ref = exifInfo.getAttribute(TAG_GPS_ALTITUDE_REF);
			map.put("TAG_GPS_ALTITUDE_REF", altitude_ref);
			String gps_stamp = exifInfo.getAttribute(TAG_GPS_DATESTAMP);
			map.put("TAG_GPS_DATESTAMP", gps_stamp);
			// 纬度
			String latitude = exifInfo.getAttribute(TAG_GPS_LATITUDE);
			map.put("TAG_GPS_LATITUDE", latitude);
			String latitude_ref = exifInfo.getAttribute(TAG_GPS_LATITUDE_REF);
			map.put("TAG_GPS_LATITUDE_REF", latitude_ref);
			String longitude = exifInfo.getAttribute(TAG_GPS_LONGITUDE);
			map.put("TAG_GPS_LONGITUDE", longitude);
			String longitude_ref = exifInfo.getAttribute(TAG_GPS_LONGITUDE_REF);
			map.put("TAG_GPS_LONGITUDE_REF", longitude_ref);
			String method = exifInfo.getAttribute(TAG_GPS_PROCESSING_METHOD);
			map.put("TAG_GPS_PROCESSING_METHOD", method);
			String gps_time = exifInfo.getAttribute(TAG_GPS_TIMESTAMP);
			map.put("TAG_GPS_TIMESTAMP", gps_time);
			String length = exifInfo.getAttribute(TAG_IMAGE_LENGTH);
			map.put("TAG_IMAGE_LENGTH", length);
			// This local String shadows the int width field, which stays unchanged.
			String width = exifInfo.getAttribute(TAG_IMAGE_WIDTH);
			map.put("TAG_IMAGE_WIDTH", width);
			// 生产厂家
			String make = exifInfo.getAttribute(TAG_MAKE);
			map.put("TAG_MAKE", make);
			// 生产型号
			String model = exifInfo.getAttribute(TAG_MODEL);
			map.put("TAG_MODEL", model);
			String phone_orientation = exifInfo.getAttribute(TAG_ORIENTATION);
			map.put("TAG_ORIENTATION", phone_orientation);
			String white_balance = exifInfo.getAttribute(TAG_WHITE_BALANCE);
			map.put("TAG_WHITE_BALANCE", "estar");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the file can't be opened, the map comes back empty and exifInfo stays null.
		return map;
	}

	/**
	 * 写Exif信息
	 * 
	 * @param path
	 */
	public void writeExifInfo(String path, Map<String, String> map,
			String empCde) {
		//覆盖生产厂家信息，防止泄露。
		try {
			ExifInterface exifInfo1 = new ExifInterface(path);
			exifInfo1 = exifInfo;
			// Saving goes through the interface cached by readExifInfo, so this must follow
			// readExifInfo on the same path; when that read failed, the field is null and nothing
			// is written.
			if (exifInfo1 != null) {
				exifInfo1.setAttribute(ExifInterface.TAG_MAKE, "estar");
				exifInfo1.saveAttributes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
