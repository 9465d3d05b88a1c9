/*
 * Stand-in for the vendor's native JPEG library (com.estarimage.EstarImage), which cannot be had.
 * It does the two calls the camera screens make with Android's own Bitmap: scale a JPEG to a given
 * size and rotate a JPEG.
 */
package com.estarimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class EstarImage {

	/**
	 * Scales the JPEG src to width x height and writes it to dst at the given JPEG quality (flag is
	 * not used). Returns 1 on success, 0 when src cannot be decoded or dst cannot be written.
	 */
	public int CompressPictureByResolution2(String src, String dst, int width, int height, int quality, int flag) {
		Bitmap in = BitmapFactory.decodeFile(src);
		if (in == null || width <= 0 || height <= 0) {
			return 0;
		}
		Bitmap out = Bitmap.createScaledBitmap(in, width, height, true);
		return write(out, dst, quality) ? 1 : 0;
	}

	/**
	 * Rotates the JPEG src by degrees (counter-clockwise, as the callers pass 270 for an EXIF 90)
	 * and writes it to dst; tmp1 and tmp2 are the library's work files and are not needed here.
	 * Returns 1 on success, 0 otherwise.
	 */
	public int RotateJpegFile(String src, String dst, int degrees, String tmp1, String tmp2) {
		Bitmap in = BitmapFactory.decodeFile(src);
		if (in == null) {
			return 0;
		}
		Matrix m = new Matrix();
		m.postRotate(-degrees);
		Bitmap out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), m, true);
		return write(out, dst, 95) ? 1 : 0;
	}

	private static boolean write(Bitmap bitmap, String dst, int quality) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(dst);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} catch (Exception e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
