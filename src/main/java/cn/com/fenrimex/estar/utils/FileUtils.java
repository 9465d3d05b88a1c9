/*
 * Builds photo file names and the folders they go in. Each path getter creates <external
 * storage>/estar/<name> when it is missing and returns it with a trailing slash, so a file name
 * can be appended directly. File2byte loads a whole file into memory.
 */
package cn.com.fenrimex.estar.utils;

import android.os.Environment;

import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 理赔照片的文件目录与文件名。目录在取路径时建好，调用方不再建目录。
 */
public class FileUtils {

	/** 根目录：外部存储下的 estar */
	private static final String ROOT = "estar";

	private String dir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing "/" lets callers concatenate a folder and a name, such as
		// getImageTempPath() + getPicName(task, type).
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 照片文件名：案件号_任务序列号_照片类型_拍照时间.jpg
	 */
	public String getPicName(ReturnNewTaskVO task, String picType) {
		// With caseNo "A1", serial "3" and type "05", the name is A1_3_05_ followed by 17
		// timestamp digits and .jpg. Shots taken in different milliseconds therefore get different
		// names.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		return task.getCaseNo() + "_" + task.getTaskSerialNo() + "_" + picType + "_" + time
				+ ".jpg";
	}

	/** 拍照原图的临时目录（以 "/" 结尾） */
	public String getImageTempPath() {
		return dir("temp");
	}

	/** 压缩后待上传照片的目录（以 "/" 结尾） */
	public String getImageDataZipPath() {
		return dir("zip");
	}

	/** 下载文件的目录（以 "/" 结尾） */
	public String getPicListDataP() {
		return dir("download");
	}

	/**
	 * 读出整个文件；读不到时返回 null
	 */
	public static byte[] File2byte(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until -1 in 8 KB chunks. Any failure, such as a missing file, prints the stack
			// trace and returns null, and errors on close are ignored.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
