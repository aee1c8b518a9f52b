package com.tech.best.ringtones2016;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one instance made by MainApplication, so that a caller without a context of
 * its own yet (a service in its constructor) can use it.
 */
public class MyPreferences {
	private static MyPreferences instance;
	private SharedPreferences preferences;

	MyPreferences(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		instance = this;
	}

	public static MyPreferences getSharedPreferences(Context context) {
		if (instance == null) {
			new MyPreferences(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
