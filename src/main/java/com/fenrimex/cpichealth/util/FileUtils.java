/*
 * Saves bitmaps as JPEG files under a fixed picture folder on external storage, packs files into
 * ZIP archives under a second fixed folder, removes files and folder trees, and works out dates a
 * number of days ahead. The save methods build paths from the picture root plus folder names from
 * the caller, and return false when the output file cannot be opened. The zip methods write
 * ZIPFILEPATH + name + ".zip"; on an exception they release their streams through close and return
 * null. delFolder relies on delAllFile to empty a folder before removing it. Every member is
 * static.
 */
package com.fenrimex.cpichealth.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	// 保存图片到sd卡的文件路径
	public static final String PICFILEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CmpaPicTemp/";
	// 保存压缩包到sd卡的文件路径
	public static final String ZIPFILEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/CmpaZip/";

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bmp
	 * @param appId
	 * @param fileName
	 *            图片文件名称
	 * @return
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String appId,
			String fileName) {
		// mkdir creates only the last level, so the storage root must already exist. An appId
		// containing slashes is not created, so the open below fails and the method returns false.
		File appFile = new File(
				FileUtils.PICFILEPATH);
		if (!appFile.exists()) {
			appFile.mkdir();
		}
		File appIdFile = new File(
				FileUtils.PICFILEPATH
						+ appId);
		if (!appIdFile.exists()) {
			appIdFile.mkdir();
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		// Only a failed open returns false; after that the result is whatever compress reports, at
		// quality 100, with .jpg appended to fileName.
		try {
			stream = new FileOutputStream(
					FileUtils.PICFILEPATH
							+ appId + "/" + fileName + ".jpg");
			
		} catch (FileNotFoundException e1) {
			return false;
		}
		return bmp.compress(format, quality, stream);
	}
	
	
	/**
	 * Writes to path exactly as given, adding no extension and creating no folders, so a missing
	 * parent folder makes the open fail and the method return false.
	 */
	public static boolean saveBitmapFromAllPath(String path,Bitmap bmp){
		
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(path);
			
		} catch (FileNotFoundException e1) {
			return false;
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bmp
	 * @param appId
	 * @param fileName
	 *            图片文件名称
	 *  @param bussinessCode 业务代码
	 * @return
	 */
	public static boolean saveBitmap2Smallfile(Bitmap bmp, String appId,
			String fileName, String bussinessCode) {
		File appFile = new File(
				FileUtils.PICFILEPATH);
		if (!appFile.exists()) {
			appFile.mkdir();
		}
		// mkdirs creates every missing level, giving PICFILEPATH/appId/bussinessCode/fileName.jpg
		// in one call.
		File appIdFile = new File(
				FileUtils.PICFILEPATH
						+ appId + "/" + bussinessCode);
		L.e("appIdFileDir===" + appIdFile + "appId==/bussinesscode==" + appId
				+ "===/" + bussinessCode);
		if (!appIdFile.exists()) {
			appIdFile.mkdirs();
			L.e("PICFILEPATH===" + FileUtils.PICFILEPATH);
			L.e("appIdFileDir.mkdir() success");
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 80;// 压缩率
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(FileUtils.PICFILEPATH
					+ appId + "/" + bussinessCode + "/" + fileName + ".jpg");
		} catch (FileNotFoundException e1) {
			return false;
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * 压缩文件列表
	 * 
	 * @param 文件列表
	 * @return
	 */
	public static File zipFiles(File[] srcfile, String zipFileName) {

		// Writes ZIPFILEPATH + zipFileName + .zip, replacing any existing file with that name.
		File appFile = new File(FileUtils.ZIPFILEPATH);
		if (!appFile.exists()) {
			appFile.mkdirs();
		}
		byte[] buf = new byte[1024];
		File zipfile = new File(FileUtils.ZIPFILEPATH + zipFileName + ".zip");
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			out = new ZipOutputStream(
					new FileOutputStream(zipfile));
			// Null slots are skipped. Each entry takes the bare file name, so two files with the
			// same name from different folders make a duplicate entry. ZipOutputStream rejects
			// that with an exception, and the catch then closes both streams and returns null.
			for (int i = 0; i < srcfile.length; i++) {
				if (srcfile[i] != null) {
					in = new FileInputStream(srcfile[i]);
					out.putNextEntry(new ZipEntry(srcfile[i].getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
			}
			out.close();
			return zipfile;
		} catch (Exception e) {
			close(in);
			close(out);
			return null;
		}

	}

	/**
	 * 删除文件
	 * 
	 * @param delpath
	 * @throws Exception
	 */
	public static boolean deletefile(String delpath) throws Exception {
		// Deletes a plain file, or a folder after recursively deleting its contents. Every path
		// that returns gives true, so the result does not tell whether anything was removed.
		try {
			File file = new File(delpath);
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deletefile(delpath + "/" + filelist[i]);
					}
				}
				file.delete();
				return true;
			}
		} catch (FileNotFoundException e) {
			return true;
		}
		return true;
	}

	/**
	 * 删除文件夹中的所有文件包括子目录
	 * 
	 * @param path
	 */
	public static boolean delAllFile(String path) {
		// flag turns true only when a subfolder is met, so a folder holding only files returns
		// false even though those files were deleted. A missing path or a plain file also returns
		// false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// delFolder calls delAllFile again before deleting, so this subfolder is walked twice
			// and the second pass finds it empty.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath) {
		// Exceptions are swallowed, so a folder that cannot be emptied or removed stays in place
		// and the caller gets no signal.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
		}
	}

	/**
	 * 获取所有图片
	 * 
	 * @param delpath
	 */
	public static List<File> getAllPicFile(String delpath) {
		// Lists every entry, files and subfolders alike, with no check of type or extension; a
		// path that is not a folder gives an empty list.
		List<File> allPicDataList = new ArrayList<File>();
		File file = new File(delpath);
		if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				File picfile = new File(delpath + "/"
						+ filelist[i]);
				allPicDataList.add(picfile);
			}
			return allPicDataList;
		} else {
			return allPicDataList;
		}
	}
	
	/**
	 * 通过图片路径压缩图片
	 * @param filePath
	 * @param zipFileName
	 * @return
	 */
	public static File zipAllPicByPath(String filePath,String zipFileName){
		File appFile = new File(FileUtils.ZIPFILEPATH);
		if (!appFile.exists()) {
			appFile.mkdirs();
		}
		byte[] buf = new byte[1024];
		File zipfile = new File(FileUtils.ZIPFILEPATH + zipFileName + ".zip");
		
		File file = new File(filePath);
		// When filePath is not a folder nothing is written, yet the File handle is still returned,
		// pointing at no file or at an archive left by an earlier call.
		if (file.isDirectory()) {
			String[] filelist = file.list();
			L.e("filelist.length = "+filelist.length);
			ZipOutputStream out = null;
			FileInputStream in = null;
			try {
				out = new ZipOutputStream(new FileOutputStream(
						zipfile));

				for (int i = 0; i < filelist.length; i++) {
					// A subfolder cannot be opened as a stream, so one inside filePath sends the
					// call to the catch and a null result.
					File picfile = new File(filePath + "/"
							+ filelist[i]);
					in = new FileInputStream(picfile);
					out.putNextEntry(new ZipEntry(picfile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
				out.close();
			} catch (Exception e) {
				close(in);
				close(out);
				return null;
			}
		}
		L.e("file path = "+filePath);
		L.e("zipfile.length = "+zipfile.length());
		return zipfile;
	}

	/**
	 * 打包文件
	 * 
	 * @param srcfile
	 * @param zipFileName
	 * @return
	 */
	public static File zipFiles(List<File> srcfile, String zipFileName) {
		// Behaves like the array form: null elements are skipped, entries are named by bare file
		// name, and any failure gives null.
		File appFile = new File(FileUtils.ZIPFILEPATH);
		if (!appFile.exists()) {
			appFile.mkdirs();
		}
		byte[] buf = new byte[1024];
		File zipfile = new File(FileUtils.ZIPFILEPATH + zipFileName + ".zip");
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(
					zipfile));
			File tempFile = null;
			for (int i = 0; i < srcfile.size(); i++) {
				tempFile = srcfile.get(i);
				if (tempFile != null) {
					in = new FileInputStream(tempFile);
					out.putNextEntry(new ZipEntry(tempFile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
					in.close();
				}
			}
			out.close();
			return zipfile;
		} catch (Exception e) {
			close(in);
			close(out);
			return null;
		}

	}

	/**
	 * 删除指定目录里面图片
	 * 
	 * @param delpath
	 * @param fileName
	 *            图片名称
	 * @throws Exception
	 */
	public static boolean deletefile(String delpath, String fileName)
			throws Exception {
		// Deletes only entries whose name equals fileName exactly. Returns true whether or not one
		// matched, and also when delpath is not a folder or an exception is caught.
		try {
			File file = new File(delpath);
			if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].equals(fileName)) {
						File delfile = new File(delpath + "/" + filelist[i]);
						delfile.delete();
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * 取文件最后修改时间加7天后的到期日期
	 * 
	 * @param filePath
	 * @return 时间格式为yyyyMMdd 20160121，文件不存在时为null
	 */
	public static String isFileTimeOut(String filePath) {
		// Returns null for a missing file; otherwise the last-modified time plus seven days as
		// yyyyMMdd, in the default time zone.
		File file = new File(filePath);
		if (!file.exists()) {
			L.e("no file");
			return null;
		} else {
			Calendar cal = Calendar.getInstance();
			long time = file.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			cal.setTimeInMillis(time);
			// Calendar is lenient by default, so days past the month end roll over: the 28th of a
			// 31-day month plus 7 gives day 35, which becomes the 4th of the next month.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 7);
			L.e("time====" + formatter.format(cal.getTime()));
			return formatter.format(cal.getTime());
		}
	}

	/**
	 * 取出文件中的图片
	 * 
	 * @param appid
	 * @param businessCode
	 * @return
	 */
	public static Bitmap getFilePictrue(String appid, String businessCode) {
		Bitmap bm = null;
		File file = new File(PICFILEPATH);
		if (file.exists()) {
			bm = BitmapFactory.decodeFile(PICFILEPATH);
		}
		return bm;
	}
	

    /**  
     * 计算日期增加天数后的日期  
     * @param d 日期  
     * @param day 增加的天数  
     * @return 增加天数后的日期  
     */  
    public static Date getDateAfter(Date d,int day){  
        Calendar now =Calendar.getInstance();  
            now.setTime(d);  
            // Uses the same lenient rollover, and a negative day moves back: the 3rd minus 5 gives
            // day -2, which is the third-to-last day of the previous month.
            now.set(Calendar.DATE,now.get(Calendar.DATE)+day);  
        return now.getTime();  
    }  

	/** Closes c, skipping null and ignoring a failed close. */
	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

}
