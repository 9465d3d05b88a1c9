/*
 * Wraps one private SharedPreferences file per instance, with a single editor made in the
 * constructor; writes commit synchronously, and reads fall back to a default when the key is
 * missing or the read throws.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 永久存贮（SharedPreferences）
 */
public class SharedPreferencesUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public String PREFS_NAME = "videoParam";

	/**
	 * @param context
	 */
	public SharedPreferencesUtil(Context context) {
		// This uses the file "config", not PREFS_NAME.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * @param context
	 * @param name
	 */
	public SharedPreferencesUtil(Context context, String name) {
		// Opens the named file instead of config, so values written through one instance are read
		// back only by instances on the same name.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * @param attributeName
	 * @param attributeValue
	 * @throws Exception
	 */
	public void addAttribute(String attributeName, String attributeValue)
			throws Exception {
		try {
			editor.putString(attributeName, attributeValue);
			editor.commit();
		} catch (Exception ex) {
			// The caught exception is not attached, so callers see a bare Exception.
			throw new Exception();
		}
	}
	public void addImageRun(String attributeValue) {
		try {
			// Stored under the fixed key "isImageRun"; any failure is ignored.
			editor.putString("isImageRun", attributeValue);
			editor.commit();
		} catch (Exception ex) {
		}
	}
	/**
	 * @param attributeName
	 * @param attributeValue
	 * @throws Exception
	 */
	public void addAttribute(String attributeName, boolean attributeValue)
			throws Exception {
		try {
			// commit writes synchronously, as addAttribute(String, String) does.
			editor.putBoolean(attributeName, attributeValue);
			editor.commit();
		} catch (Exception ex) {
			throw new Exception();
		}
	}
	/**
	 * 获取配置文件值
	 * @param attributeName
	 * @return
	 */
	public String getAttribute(String attributeName) {
		String attributeValue = "";
		try {
			// A value of another type under this key makes getString throw, which is swallowed, so
			// the empty string is returned.
			attributeValue = sp.getString(attributeName, "");
		} catch (Exception ex) {
		}
		return attributeValue;
	}

	public String getAttribute(String attributeName, String defaultattributeValue) {
		try {
			defaultattributeValue = sp.getString(attributeName,defaultattributeValue);
		} catch (Exception ex) {
		}
		return defaultattributeValue;
	}

	public boolean getAttributeBoolean(String attributeName) {
		boolean value = false;
		try {
			// A missing key and a non-boolean value both give false.
			value = sp.getBoolean(attributeName, false);
		} catch (Exception ex) {
		}
		return value;
	}

}
