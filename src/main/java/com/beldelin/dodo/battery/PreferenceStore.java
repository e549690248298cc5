package com.beldelin.dodo.battery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.beldelin.util.AppContext;

/**
 * 
 * (存储管理存储器)
 * 
 */
public class PreferenceStore {

	/**
	 * 
	 * 根据给定的Context获取到SharedPrefereces控件。
	 * 
	 * @param context
	 * 
	 * @return
	 * 
	 */

	public static SharedPreferences getDefaultPrefs(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context);

	}

	/**
	 * The "white-list" file is opened with Context.MODE_PRIVATE. It is separate
	 * from the default preferences, so keys written through put*Pref never appear here.
	 */
	public static SharedPreferences getWhiteListPrefs(Context context) {
		return context.getSharedPreferences("white-list", Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * 将整型数据存储在xml里面
	 * 
	 * @param key
	 * 
	 * @param value
	 * 
	 */

	public static void putIntPref(final String key, final int value) {

		// Every put*Pref and get*Pref helper uses the default preferences of the AppContext
		// application context. A key stored through getBatteryPrefs or getSettingsPrefs is not
		// seen by these helpers.
		final SharedPreferences.Editor editor = getDefaultPrefs(AppContext.get()).edit();

		editor.putInt(key, value);

		applyEdit(editor);

	}
	

	public static void putLongPref(final String key, final long value) {

		final SharedPreferences.Editor editor = getDefaultPrefs(AppContext.get()).edit();

		editor.putLong(key, value);

		applyEdit(editor);

	}


	/**
	 * 
	 * 将String型数据存储在xml里面
	 * 
	 * @param key
	 * 
	 * @param value
	 * 
	 */

	public static void putStringPref(final String key, final String value) {

		final SharedPreferences.Editor editor = getDefaultPrefs(AppContext.get()).edit();

		editor.putString(key, value);

		applyEdit(editor);

	}

	/**
	 * 
	 * 将Boolean型数据存储在xml里面
	 * 
	 * @param key
	 * 
	 * @param value
	 * 
	 */

	public static void putBooleanPref(final String key, final boolean value) {

		final SharedPreferences.Editor editor = getDefaultPrefs(AppContext.get()).edit();

		editor.putBoolean(key, value);

		applyEdit(editor);

	}

	/**

	 * 获取Int型数据

	 * @param key

	 * @param def

	 * @return

	 */

	public static int getIntPref(final String key, final int def) {

		// Returns def only when the key is absent. A key stored under another type makes the
		// getter throw ClassCastException instead.
		return getDefaultPrefs(AppContext.get()).getInt(key, def);

	}

	public static long getLongPref(final String key, final long def) {

		return getDefaultPrefs(AppContext.get()).getLong(key, def);

	}


	/**
	 * 
	 * 获取String型数据
	 * 
	 * @param key
	 * 
	 * @param def
	 * 
	 * @return
	 * 
	 */

	public static String getStringPref(final String key, final String def) {

		return getDefaultPrefs(AppContext.get()).getString(key, def);

	}

	/**
	 * 
	 * 获取Boolean型数据
	 * 
	 * @param key
	 * 
	 * @param def
	 */
	public static boolean getBooleanPref(final String key, final boolean def) {

		return getDefaultPrefs(AppContext.get()).getBoolean(key, def);

	}

	/**
	 * apply() exists from API 9 and writes to disk in the background. Older platforms use
	 * commit(), which blocks the caller. Either way, readers of the same SharedPreferences see the
	 * new value right after this returns.
	 */
	public static void applyEdit(final SharedPreferences.Editor editor) {

		if (Build.VERSION.SDK_INT >= 9) {

			editor.apply();

		} else {

			editor.commit();

		}

	}

	public static SharedPreferences getBatteryPrefs(Context ctx){
		// The "battery" and "setting" files are private and independent of each other and of the
		// default preferences.
		return ctx.getSharedPreferences("battery",Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getSettingsPrefs(Context context) {
		return context.getSharedPreferences("setting",Context.MODE_PRIVATE);
	}

}
