/*
 * Resolves resource ids by name through reflection on generated R classes, and reads strings from
 * resources or from a "config" ResourceBundle.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;

import com.fenrimex.cmp.R;

import java.lang.reflect.Field;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 通过反射获取资源ID
 */
public class ResoursUtil {
	/**
	 * 
	 * @param pName
	 */
	public static int getResultArrayId(String pName) {
		int id = 0;
		try {
			// Any lookup failure, such as no field named pName, yields 0; the instance passed to
			// getInt is ignored for a static field.
			Field field = R.array.class.getField(pName);
			id = field.getInt(new R.drawable());
			
			LogUtil.i("111", id+"");
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}
	public static int getResultArrayId(String pName, Class<?> cls) {
		int id = 0;
		try {
			Field field = cls.getField(pName);
			id = field.getInt(new R.drawable());
			
			LogUtil.i("111", id+"");
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}
	
	/**
	 * 
	 * @param con
	 * @param id
	 * @return String
	 */
	public static String getString(Context con,int id){
		return con.getResources().getString(id);
	}
	/**
	 * 获取配置文件信息
	 * @param key
	 * @return String
	 */
	public static String getConfig(String key){
		String value = null;

		String fullpath = "config";

		ResourceBundle rb;

		try
		{
			rb = ResourceBundle.getBundle(fullpath);
			// A missing bundle or key is caught and gives null; a found value is trimmed.
			value = rb.getString(key).trim();

		}

		catch (MissingResourceException e1)
		{
			e1.printStackTrace();
		}
		return value;
	}
}
