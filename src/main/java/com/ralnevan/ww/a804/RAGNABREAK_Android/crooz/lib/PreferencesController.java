/*
 * Reads and writes int and float settings in a private SharedPreferences file named by
 * SETTING_KEY. PREF_BGM_KEY and PREF_SE_KEY are the keys it offers to callers.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.content.SharedPreferences;
import android.util.Log;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

public class PreferencesController {
	
	private static String TAG = "PreferencesController";
	private final static String SETTING_KEY = "settingkey";
	
	SharedPreferences pref;
    SharedPreferences.Editor editor;

	
	public final String PREF_BGM_KEY = "prefbgmkey";
	public final String PREF_SE_KEY  = "prefsekey";
	
	public PreferencesController(WebGameFrameworkActivity activity) {
		pref =  activity.getSharedPreferences(SETTING_KEY, activity.MODE_PRIVATE);
	}
	
	public void saveInt(String key, int val) {
		// Each save opens a fresh editor and commits it synchronously, so the value is stored
		// before the method returns; the editor field only holds the latest editor.
		editor = pref.edit();
		editor.putInt(key, val);
        editor.commit();
        Log.i(TAG, "saveInt key:" + key + " val:" +val);
	}
	
	public void saveFloat(String key, float val) {
		editor = pref.edit();
		editor.putFloat(key, val);
        editor.commit();
        Log.i(TAG, "saveFloat key:" + key + " val:" +val);

	}
	
	/**
	 * Returns defaltVal when the key has never been saved.
	 */
	public int loadInt(String key, int defaltVal) {
		int ret = pref.getInt(key, defaltVal);
        Log.i(TAG, "loadInt key:" + key + " ret:" +ret);
		return ret;
	}
	
	public float loadFloat(String key, float defaltVal) {
		float ret = pref.getFloat(key, defaltVal);
        Log.i(TAG, "loadFloat key:" + key + " ret:" +ret);
		return ret;
	}
}
