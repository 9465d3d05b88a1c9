/*
 * Resolves the access token from a static cache, then from default SharedPreferences under the key
 * accessToken, then from the file ACCESS_TOKEN.txt, treating null, empty and the text "null" as
 * absent.
 */
package com.fenrimex.cpichealth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrimex.cpichealth.MyApplication;
import com.fenrimex.cpichealth.file.PostInfoToFile;

/** 
 * token内存读取
 */
public class TokenUtil {
	public static Context getContext() {
		return MyApplication.getMyApplicationContext();
	}
	
	private static String ACCESSTOKEN = null;
	/** 取来自的token值 **/
	public static String getAccessToken(){
		String token = ACCESSTOKEN;
		// A value found in preferences or in the file is cached, but a value from the file is not
		// written back to preferences.
		if(token == null || token.equals("") || token.equals("null")){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			token = sp.getString("accessToken", null);
			if(token == null || token.equals("") || token.equals("null")){
				PostInfoToFile postInfoToFile = new PostInfoToFile();
				token = postInfoToFile.getFileValues("ACCESS_TOKEN.txt", getContext());
				if(token == null || token.equals("") || token.equals("null")){
					return null;
				} else {
					ACCESSTOKEN = token;
				}
			} else {
				ACCESSTOKEN = token;
			}
		}
		return token;
	}
	/** 设置token值 **/
	public static void setAccessToken(String token){
		ACCESSTOKEN = token;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// commit writes synchronously, so the value is stored when this returns.
		sp.edit().putString("accessToken", token).commit();
	}
	
	public static void removeAccessToken(){
		// Clears only the cache and preferences, so a token still in ACCESS_TOKEN.txt is returned
		// by the next getAccessToken.
		ACCESSTOKEN = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		sp.edit().remove("accessToken").commit();
	}
}
