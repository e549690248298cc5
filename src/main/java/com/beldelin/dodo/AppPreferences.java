/*
 * Static accessors over PreferenceStore, each bound to one fixed string key, let any component
 * keep startup flags, version codes, timestamps, recall and upgrade-tip state, feedback drafts,
 * notification id lists and the chosen mode across launches. Every getter passes a fallback
 * argument alongside its key, and a getter and its setter must use the same key text to meet.
 * setSelectedMode also copies the value into AppState.selectedMode, so the static and the stored
 * mode agree after it runs. The two fields at the end are plain statics that nothing here
 * persists.
 */
package com.beldelin.dodo;

import com.beldelin.dodo.battery.PreferenceStore;

/**
 * Preferences needed by processes in the application.
 */
public class AppPreferences {

	public static boolean isStartUp() {
		return PreferenceStore.getBooleanPref("start_up",
				false);
	}


	public static void setStartUp(boolean first) {
		PreferenceStore.putBooleanPref("start_up", first);
	}

	public static int getPreVersionCode() {
		// Fallback 0 matches what AppUtils.getVersionCode returns when the package lookup fails.
		return PreferenceStore.getIntPref("pre_version_code", 0);
	}

	public static void setPreVersionCode(int versionCode) {
		PreferenceStore.putIntPref("pre_version_code",
				versionCode);
	}

	public static void setShortcutName(String name) {
		PreferenceStore.putStringPref("shortcut_name", name);
	}

	public static String getShortcutName() {
		// Passes an empty string, not null, as the fallback for the shortcut name.
		return PreferenceStore.getStringPref("shortcut_name", "");
	}

	/**
	 * 返回是否是recall app的标志
	 */
	public static boolean isRecallFlag() {
		return PreferenceStore.getBooleanPref("recall_flag",
				false);
	}

	/**
	 * 设置recall app的标志
	 */
	public static void setRecallFlag(boolean recallFlag) {
		PreferenceStore.putBooleanPref("recall_flag", recallFlag);
	}

	/**
	 * 获取最后一次打开app的时间
	 */
	public static int getLastOpenAppTime() {
		return PreferenceStore.getIntPref("last_open_app_time", 0);
	}

	/**
	 * 设置最后一次打开app的时间
	 * 
	 * @param timestamp
	 */
	public static void setLastOpenAppTime(int timestamp) {
		PreferenceStore.putIntPref("last_open_app_time", timestamp);
	}

	/**
	 * 获取打开app的时间
	 */
	public static int getOpenAppTime() {
		return PreferenceStore.getIntPref("open_app_time", 0);
	}

	/**
	 * 设置打开app的时间
	 * 
	 * @param timestamp
	 */
	public static void setOpenAppTime(int timestamp) {
		PreferenceStore.putIntPref("open_app_time", timestamp);
	}

	/**
	 * 获取recall提示时间
	 */
	public static int getRecallTipTime() {
		// Fallback is 60 * 60 = 3600, unlike the zero fallbacks of the other time keys;
		// push_request_interval below uses the same 3600 fallback.
		return PreferenceStore.getIntPref("recall_tip_time",
				60 * 60);
	}

	/**
	 * 设置recall提示时间
	 * 
	 * @param time
	 */
	public static void setRecallTipTime(int time) {
		PreferenceStore.putIntPref("recall_tip_time", time);
	}

	/**
	 * 获取开启recall alarm时间
	 */
	public static int getOpenRecallAlarmTime() {
		return PreferenceStore.getIntPref(
				"open_recall_alarm_time", 0);
	}

	/**
	 * 设置开启recall alarm时间
	 * 
	 * @param time
	 */
	public static void setOpenRecallAlarmTime(int time) {
		PreferenceStore.putIntPref("open_recall_alarm_time", time);
	}

	/**
	 * 获取检查升级时间
	 */
	public static int getCheckUpgradeTime() {
		// Getter and setter both spell the key check_upgrad_time; stored values live under that
		// exact text, so changing it on one side alone loses them.
		return PreferenceStore.getIntPref("check_upgrad_time",
				0);
	}

	/**
	 * 设置检查升级时间
	 * 
	 * @param time
	 */
	public static void setCheckUpgradeTime(int time) {
		PreferenceStore.putIntPref("check_upgrad_time", time);
	}

	/**
	 * 获取已经弹出的可升级版本
	 */
	public static int getNotificationUpgradeTipVersion() {
		return PreferenceStore.getIntPref(
				"notification_upgrade_tip_version", 0);
	}

	/**
	 * 设置已经弹出的可升级版本
	 * 
	 * @param versionCode
	 */
	public static void setNotificationUpgradeTipVersion(int versionCode) {
		PreferenceStore.putIntPref(
				"notification_upgrade_tip_version", versionCode);
	}

	/**
	 * 上一次收集的日志的类型
	 */
	public static int getLastCollectorData() {
		return PreferenceStore.getIntPref("last_collector_data",
				0);
	}

	/**
	 * 设置上一次收集的日志的类型
	 * 
	 * @param collectorData
	 */
	public static void setLastCollectorData(int collectorData) {
		PreferenceStore.putIntPref("last_collector_data",
				collectorData);
	}

	/**
	 * 获取是否安装widget标志
	 */
	public static int getInstallWidget() {
		// The widget flag is kept as an int rather than a boolean, with 0 as the fallback.
		return PreferenceStore.getIntPref("is_install_widget", 0);
	}

	/**
	 * 设置widget安装标志
	 * 
	 * @param flag
	 */
	public static void setInstallWidget(int flag) {
		PreferenceStore.putIntPref("is_install_widget", flag);
	}

	/**
	 * 获取保存的反馈邮箱内容
	 */
	public static String getFeedbackSaveMail() {
		return PreferenceStore.getStringPref(
				"feedback_save_mail", "");
	}

	/**
	 * 设置保存的反馈邮箱内容
	 * 
	 * @param mail
	 */
	public static void setFeedbackSaveMail(String mail) {
		PreferenceStore.putStringPref("feedback_save_mail", mail);
	}

	/**
	 * 获取保存的反馈内容
	 */
	public static String getFeedbackSaveContent() {
		return PreferenceStore.getStringPref(
				"feedback_save_content", "");
	}

	/**
	 * 设置保存的反馈内容
	 * 
	 * @param content
	 */
	public static void setFeedbackSaveContent(String content) {
		PreferenceStore.putStringPref("feedback_save_content",
				content);
	}

	/**
	 * 获取上次下拉feedback的ids
	 */
	public static String getNotificationFeedbackIds() {
		// Both notification id lists fall back to the string "0", not an empty string, so code
		// parsing them sees "0" before the first save.
		return PreferenceStore.getStringPref(
				"notification_feedback_ids", "0");
	}

	/**
	 * 设置上次下拉feedback的ids
	 * 
	 * @param ids
	 */
	public static void setNotificationFeedbackIds(String ids) {
		PreferenceStore.putStringPref(
				"notification_feedback_ids", ids);
	}

	/**
	 * 获取上次下拉notify feedback的ids
	 */
	public static String getNotificationNotifyIds() {
		return PreferenceStore.getStringPref(
				"notification_notify_ids", "0");
	}

	/**
	 * 设置上次下拉notify的ids
	 * 
	 * @param ids
	 */
	public static void setNotificationNotifyIds(String ids) {
		PreferenceStore.putStringPref(
				"notification_notify_ids", ids);
	}

	public static void setSelectedMode(int mode) {
		// Sets the in-memory static before persisting, so code reading AppState.selectedMode sees
		// the new mode at once; getSelectedMode reads the store instead, and both start from -1
		// when nothing has been set.
		AppState.selectedMode = mode;
		PreferenceStore.putIntPref("selected_mode",
				mode);
	}

	public static int getSelectedMode() {
		return PreferenceStore.getIntPref(
				"selected_mode", -1);
	}

	public static int getPreSelectedMode() {
		// Kept under its own key and not copied into AppState; fallback -1 like the selected mode.
		return PreferenceStore.getIntPref(
				"pre_selected_mode", -1);
	}

	public static void setPreSelectedMode(int mode) {
		PreferenceStore.putIntPref("pre_selected_mode",
				mode);
	}

	public static void setPushRequestTime(int time) {
		PreferenceStore.putIntPref("push_request_time", time);
	}

	public static int getPushRequestTime() {
		return PreferenceStore.getIntPref("push_request_time", 0);
	}

	public static void setPushRequestInterval(int time) {
		PreferenceStore.putIntPref("push_request_interval", time);
	}

	public static int getPushRequestInterval() {
		return PreferenceStore.getIntPref("push_request_interval", 60 * 60);
	}

	public static boolean isPhoneRoot() {
		return PreferenceStore.getBooleanPref("is_phone_root", false);
	}

	public static void setPhoneRoot(boolean isRoot) {
		PreferenceStore.putBooleanPref("is_phone_root", isRoot);
	}

	/**
	 * An int state with fallback 1, kept under a key apart from the is_phone_root boolean.
	 */
	public static int getRootState() { return PreferenceStore.getIntPref("root_state", 1); }


	/**
	 * Not backed by PreferenceStore, so these start at false and -1 again in every new process.
	 */
	public static boolean bluetoothConnected = false;
	public static int advancedModeId = -1;
}
