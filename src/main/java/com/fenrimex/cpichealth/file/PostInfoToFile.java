package com.fenrimex.cpichealth.file;

import android.content.Context;

import com.fenrimex.cpichealth.util.FileUtils;
import com.fenrimex.cpichealth.util.L;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small text files in the app's private storage (Context.openFileOutput / openFileInput), one
 * value per file. File names are plain names: a name with a path is refused by openFileOutput.
 */
public class PostInfoToFile {
	private static final String TAG = "PostInfoToFile";

	/** Writes value (null as "") to fileName, replacing what was there. Returns the value written. */
	public String post(Context context, String fileName, String value) {
		String text = value == null ? "" : value;
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			L.e(TAG, "post " + fileName, e);
			throw new IllegalStateException(e);
		} finally {
			FileUtils.close(out);
		}
		return text;
	}

	/** The text of fileName, or "" when the file is missing or unreadable; never null. */
	public String getFileValues(String fileName, Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		} finally {
			FileUtils.close(in);
		}
	}

	/** Deletes fileName; true when it existed and is gone. */
	public boolean deletefile(String fileName, Context context) {
		return context.deleteFile(fileName);
	}
}
