/*
 * Reads and writes the app's user settings as typed values in the private "setting" preferences
 * file, reached through PreferenceStore with the application context from AppContext. Each setting
 * is a getter and setter pair that share one key string, and each setter opens its own editor and
 * passes it to PreferenceStore.applyEdit. A value that was never written reads as the getter's
 * default.
 */
package com.beldelin.dodo.battery;

import android.content.SharedPreferences;

import com.beldelin.util.AppContext;

/**
 * 
 * 设置管理器
 * 
 *
 */

public class AppSettings {

	/**
	 * Every accessor below calls this again instead of keeping a reference, so each one reads the
	 * "setting" file through the current AppContext.
	 */
	public static SharedPreferences getPrefs(){
		return PreferenceStore.getSettingsPrefs(AppContext.get());
	}
	
	/**
	 * 
	 * 开机自动启动
	 * 
	 * @param open
	 */
	public static void setAutoStartup(final boolean open){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("auto_startup_setting", open);
		// applyEdit uses apply() from API level 9 on, which writes to disk in the background, and
		// commit() before that; a getter called right after still sees the new value.
		PreferenceStore.applyEdit(editor);
		
	}
	
	/**

	 * 开机自动启动
	 * 
	 * @return
	 */
	public static boolean isAutoStartup(){
		
		// Defaults to true, so auto start stays on until setAutoStartup(false) has been stored.
		return getPrefs().getBoolean("auto_startup_setting", true);
		
	}
	
	
	/**
	 * 
	 * 显示通知栏图标
	 * 
	 * @param open
	 */
	public static void setShowNotificationIcon(final boolean open){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("show_notification_icon_setting", open);
		PreferenceStore.applyEdit(editor);
		
	}
	
	/**
	 * 
	 * 显示通知栏图标
	 * 
	 */
	public static boolean isShowNotificationIcon(){
		
		return getPrefs().getBoolean("show_notification_icon_setting", true);
		
	}
	
	
	/**
	 * 
	 * 充电开始提示音
	 * 
	 * @param open
	 */
	public static void setBeginChargingSound(final boolean open){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("begin_charging_sound_setting", open);
		PreferenceStore.applyEdit(editor);
		
	}
	
	/**
	 * 
	 * 充电开始提示音
	 * 
	 */
	public static boolean isBeginChargingSound(){
		
		return getPrefs().getBoolean("begin_charging_sound_setting", true);
		
	}
	
	
	/**
	 * 
	 * 充满提示音
	 * 
	 * @param open
	 */
	public static void setFinishChargingSound(final boolean open){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("finish_charging_sound_setting", open);
		PreferenceStore.applyEdit(editor);
		
	}
	
	/**
	 * 
	 * 充满提示音
	 * 
	 */
	public static boolean isFinishChargingSound(){
		
		return getPrefs().getBoolean("finish_charging_sound_setting", true);
		
	}
	
	/**
	 * 
	 * 是否第一次安装
	 * 
	 * @param first
	 */
	public static void setAppFirstInit(final boolean first){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("app_first_init_install", first);
		PreferenceStore.applyEdit(editor);
	}
	
	/**
	 * Reads true until setAppFirstInit(false) is written, so every launch before that looks like a
	 * first install.
	 */
	public static boolean isAppFirstInit(){
		return getPrefs().getBoolean("app_first_init_install", true);
	}
	
	/**
	 * 
	 * 低电量通知
	 * 
	 */
	public static boolean isLowBatterySwitch(){
		
		return getPrefs().getBoolean("low_battery_switchbtn", true);
		
	}
	
	public static void setLowBatterySwitch(final boolean isLowBattery){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("low_battery_switchbtn", isLowBattery);
		PreferenceStore.applyEdit(editor);
		
	}
	
	
	/**
	 * 
	 * 低电量阀值
	 * 
	 */
	public static int getLowBatterySpinner(){
		
		// A threshold that was never set reads as 20; the setter stores the int exactly as given.
		return getPrefs().getInt("low_battery_spinner", 20);
		
	}
	
	public static void setLowBatterySpinner(final int spinner){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("low_battery_spinner", spinner);
		PreferenceStore.applyEdit(editor);
		
	}
	
	/**
	 * 
	 * 是否优化熄屏清理
	 * 
	 */
	public static boolean isOptimizeScreenLockClean(){
		
		// Unlike the other switches here, this one defaults to false, so the option is off until
		// it is set.
		return getPrefs().getBoolean("optimize_item_screen_lock_clean", false);
		
	}
	
	
	public static void setOptimizeScreenLockClean(boolean optimize){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("optimize_item_screen_lock_clean", optimize);
		PreferenceStore.applyEdit(editor);
		
	}
	

	
}
