/*
 * Saves string settings into the app's default SharedPreferences; commit writes them synchronously
 * before saveSetting returns.
 */
package com.welmelio.buyer_3904.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置的保存
 */
public class SettingUtils {
	private SharedPreferences sp;

	public SettingUtils(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void saveSetting(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
