/*
 * Estimates remaining battery minutes and records charging history from battery status updates.
 * onBatteryChanged compares each status with the last seen plug state and percent. It then logs
 * level crossing times, averages the minutes between them into per-level records in battery
 * preferences, stores plug and unplug times, and files a charge record when power is removed.
 * getRemainingJuice combines those learned per-level times with a score from current device
 * settings and the task kill count, caching the result in static fields shared by all callers.
 * After the battery reaches 100% on power, a one-minute repeating alarm accumulates up to ten
 * minutes of trickle time.
 */
package com.beldelin.dodo.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.beldelin.dodo.AppState;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.database.RecordHelper;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.setting.AirplaneModeObservable;
import com.beldelin.dodo.setting.BluetoothObservable;
import com.beldelin.dodo.setting.BrightnessObservable;
import com.beldelin.dodo.setting.LocationObservable;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.RingerModeObservable;
import com.beldelin.dodo.setting.ScreenTimeoutObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.stats.ChargeRecord;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

public class BatteryRecord implements BatteryListener {
	/**
	 * Zero means not yet loaded; getCapacity fills it with the stored or looked-up capacity, or
	 * 1500 when none is known.
	 */
	private static int cachedCapacity; // 緩存的電池容量
	/**
	 * Zero means not yet loaded; once getJuice stores a positive value it is returned without
	 * reading preferences again.
	 */
	private static float cachedJuice;//緩存的電池電量
	private static BatteryRecord instance;
	/**
	 * Keyed by percent; recordLevelTime stores the wall-clock millis when each level under 10, or
	 * each multiple of 10, is reached.
	 */
	private static SparseArray<Long> levelTimes; // 電量時間戳緩存
	/**
	 * Marks a checkpoint whose next interval must not be averaged because charging began inside
	 * it; handleChargingChanged sets it and recordLevelTime clears it.
	 */
	private static SparseBooleanArray levelReached; // 在某個電量時間記錄是否已經達到
	/**
	 * lastLevel and lastTotal let getRemainingJuice return the previous total when asked again for
	 * the same level without a hardware refresh.
	 */
	private static int lastLevel; // 上次計算的電量
	private static float lastTotal; // 上次計算的剩餘時間
	private static float batteryRemaining; // 電量統計剩餘時間
	private static float hardwareRemaining; // 硬體狀態判定的剩餘時間
	/**
	 * Both start at zero and false, so the first status with a non-zero level or with power
	 * plugged runs the matching handler.
	 */
	private int currentLevel;
	private boolean charging;

	static {
		levelTimes = new SparseArray<Long>();
		levelReached = new SparseBooleanArray();
		lastLevel = 0;
		lastTotal = 0;
		batteryRemaining = 0;
		hardwareRemaining = 0;
	}

	private BatteryRecord() {
		currentLevel = 0;
		charging = false;
	}

	/**
	 * Returns the averaged minutes stored for a level by recordChargeLevelTime, or 0 when none has
	 * been saved.
	 */
	public static float getRecordJuice(int level) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		return prefs.getFloat("record_juice_" + level, 0);
	}

	public static float getRemainingJuice(int level, boolean refreshHardware) {
		float remaining = 0;
		// Cache hit: same level, a positive total and no refresh requested.
		if (lastLevel == level && lastTotal > 0 && !refreshHardware) {
			return lastTotal;
		}
		// Level 0 yields 0 and resets lastLevel, so the next non-zero level recomputes the learned
		// part.
		if (level == 0) {
			lastLevel = 0;
			return remaining;
		}
		// The learned part depends only on level and stored records, so it is recomputed on a
		// level change or while it has no positive value.
		if (lastLevel != level || batteryRemaining <= 0) {
			batteryRemaining = estimateRemaining(level);
		}
		// Settings can change at any level, so the caller forces this with refreshHardware;
		// otherwise the last positive score is reused.
		if (refreshHardware || hardwareRemaining <= 0) {
			hardwareRemaining = computeHardwareRemaining();
		}

		int currTaskCount = TaskKillManager.getInstance().getKillCount(false);
		// The hardware score scales with remaining charge. Example: learned 300, hardware 500,
		// level 50 and two killed tasks give 300 + 250 + 50*0.01*5*2 = 555 minutes.
		lastTotal = batteryRemaining + hardwareRemaining * level * 0.01f
				+ getCountPart(level, false, currTaskCount);
		// Clamped to 0..5760 minutes, four days; the hardware score can be negative when
		// brightness and volume penalties outweigh the bonuses.
		if (lastTotal < 0) {
			lastTotal = 0;
		}
		if (lastTotal > 60 * 24 * 4) {
			lastTotal = 60 * 24 * 4;
		}
		Logger.debugFormat(
				"BatteryRecord",
				"total remaining: %.2f, battery_remaining: %.2f, hardware_remaining: %.2f",
				lastTotal, batteryRemaining, hardwareRemaining);

		// Stored only after a full computation, so the cache check at the top compares against the
		// level last computed.
		lastLevel = level;
		return lastTotal;
	}

	/**
	 * Builds a minute score from current settings: each power-saving state adds a fixed bonus,
	 * manual brightness and ring volume subtract, and the total is scaled down on large screens.
	 */
	private static float computeHardwareRemaining() {
		// compute hardware part;
		float hardwareRemaining = 0;
		if (AirplaneModeObservable.getInstance().isAirplaneModeOn()) {
			hardwareRemaining += 300;
		}
		if (!BrightnessObservable.getInstance().isAutoBrightness()) {
			// Manual brightness costs up to 155 minutes linearly over 0..255; a setting of 128
			// subtracts about 77.8.
			int brightness = BrightnessObservable.getInstance()
					.getBrightnessSetting(77);
			hardwareRemaining -= brightness * 155f / 255f;
		}
		int screenTimeout = ScreenTimeoutObservable.getInstance()
				.getScreenTimeout();
		if (screenTimeout < 60 * 1000) {
			hardwareRemaining += 132;
		}
		boolean dataOn = MobileDataTracker.getInstance().refreshMobileDataState();
		if (!dataOn) {
			hardwareRemaining += 145;
		}
		boolean wifiEnabled = WifiController.getInstance().isWifiEnabled();
		if (!wifiEnabled) {
			hardwareRemaining += 136;
		}
		boolean locationEnabled = LocationObservable.getInstance()
				.isLocationEnabled();
		if (!locationEnabled) {
			hardwareRemaining += 200;
		}
		AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
		int voiceCurrent = am.getStreamVolume(AudioManager.STREAM_RING);
		// When the ring stream is silent the notification stream's volume is used instead, still
		// measured against the ring stream's maximum.
		voiceCurrent = voiceCurrent <= 0 ? am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) :voiceCurrent;
		int voiceMax = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Volume costs up to 50 minutes; 5 of a maximum 7 subtracts about 35.7.
		float volumePart = voiceCurrent / (float) voiceMax * 50;
		hardwareRemaining -= volumePart;
		boolean bluetoothOn = BluetoothObservable.getInstance().isBluetoothOn();
		if (!bluetoothOn) {
			hardwareRemaining += 129;
		}
		boolean masterSyncOn = DeviceManager.isMasterSyncAutomatically();
		if (!masterSyncOn) {
			hardwareRemaining += 127;
		}
		boolean vibrateMode = RingerModeObservable.getInstance()
				.isVibrateMode();
		if (!vibrateMode) {
			hardwareRemaining += 50;
		}
		boolean hapticEnabled = DeviceManager
				.isHapticFeedbackEnabled(AppContext.getContext());
		if (!hapticEnabled) {
			hardwareRemaining += 50;
		}
		double sizeInInches = DisplayUtils.getScreenSize(AppContext.getContext());
		// Screens over 6 inches scale the whole score by 4/size, so an 8-inch screen halves it.
		if (sizeInInches > 6) {
			hardwareRemaining *= (4 / sizeInInches);
		}
		return hardwareRemaining;
	}

	/**
	 * Sums learned discharge minutes per ten-percent band below the given level. Slot 0 totals the
	 * ten single-percent records for levels 0..9, and slots 1..9 hold the records for 10, 20 ..
	 * 90. A missing band record falls back to a tenth of the device juice, and a missing
	 * single-percent record to a twentieth of that.
	 */
	private static float estimateRemaining(int level) {
		float[] rList = new float[10];
		int part = level / 10;
		int mod = level % 10;
		float juice = getJuice(AppContext.getContext());
		float dft = juice * 0.1f;
		for (int i = 0; i < 10; i++) {
			float record = getRecordJuice(i);
			if (record <= 0)
				record = dft * 0.1f * 0.5f;
			rList[0] += record;
		}
		for (int i = 10; i < 100; i += 10) {
			float record = getRecordJuice(i);
			if (record <= 0)
				record = dft;
			rList[i / 10] = record;
		}
		float total = 0;
		// Whole bands below the level count fully and the band holding it counts by its remainder:
		// level 47 adds slots 0..3 plus 0.7 of slot 4, and level 100 adds all ten slots.
		for (int i = 0; i < part; i++) {
			total += rList[i];
		}
		if (mod > 0 && part < 10) {
			total += rList[part] * 0.1f * mod;
		}
		// Capped at four days like the combined total.
		if (total > 60 * 24 * 4) {
			total = 60 * 24 * 4;
		}
		return total;
	}

	/**
	 * Returns 132 minutes scaled by level when the timeout is one minute or longer, else 0; it is
	 * the same 132 that computeHardwareRemaining grants for a shorter timeout.
	 */
	public static float getTimeoutPart(int level, int timeout) {
		float timeoutPart = 0;
		if (timeout >= 60 * 1000)
			timeoutPart += level * 0.01f * 132;
		return timeoutPart;

	}

	/**
	 * Like the other part helpers, returns a fixed minute value scaled by level percent: here 145
	 * when not charging, else 0, so level 40 gives 58.
	 */
	public static float getDataPart(int level, boolean isCharging) {
		float dataPart = 0;
		if (!isCharging)
			dataPart += level * 0.01f * 145;
		return dataPart;
	}

	/**
	 * 129 minutes scaled by level when bluetoothOn is false, else 0.
	 */
	public static float getBluetoothPart(int level, boolean bluetoothOn) {
		float bluetoothPart = 0;
		if (!bluetoothOn)
			bluetoothPart += level * 0.01f * 129;
		return bluetoothPart;
	}

	/**
	 * 136 minutes scaled by level when radioOn is false, the same amount computeHardwareRemaining
	 * grants for Wi-Fi being off.
	 */
	public static float getRadioPart(int level, boolean radioOn) {
		float radioPart = 0;
		if (!radioOn)
			radioPart += level * 0.01f * 136;
		return radioPart;
	}

	/**
	 * With the screen off, returns the brightness penalty used by computeHardwareRemaining scaled
	 * by level; a lit screen yields 0.
	 */
	public static float getScreenPart(int level, boolean isScreenOn,
			int brightness) {
		float screenPart = 0;
		if (!isScreenOn) {
			screenPart += level * 0.01f * (brightness * 155f / 255f);
		}
		return screenPart;
	}


	/**
	 * Each task counts 5 minutes scaled by level while discharging, so level 80 with 3 tasks gives
	 * 12; charging yields 0 for any count.
	 */
	public static float getCountPart(int level, boolean isCharging,
			int currTaskCount) {
		float countPart = 0;
		if (!isCharging) {
			countPart += level * 0.01f * 5; // 任務每增加一個，增加的功耗
		}
		return countPart * currTaskCount;
	}



	static void saveLastBattery(int level) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_battery", level);
		PreferenceStore.applyEdit(editor);
	}

	private void saveFullRecordTime(long time) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("start_full_record_time", time);
		PreferenceStore.applyEdit(editor);
	}

	private void saveTrickleTime(float trickleTime) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("trickle_time", trickleTime);
		PreferenceStore.applyEdit(editor);
	}

	private static void saveCapacity(int capacity) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("battery_capacity", capacity);
		PreferenceStore.applyEdit(editor);
	}

	private void savePluggedTime(long time) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("plugged_time", time);
		PreferenceStore.applyEdit(editor);
	}

	private void saveUnpluggedTime(long time){
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("un_plugged_time", time);
		PreferenceStore.applyEdit(editor);
	}

	public static int loadCapacity() {
	    SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
		    .getContext());
	    return prefs.getInt("battery_capacity", 0);
	}

	/**
	 * Resolves the juice value once: cache, then preferences, then the model table in DeviceSpecs
	 * with a built-in fallback. The result is scaled by 4/size on screens over 6 inches and
	 * persisted, so lookup and scaling happen only once per install.
	 */
	public static float getJuice(Context context) {
		if (cachedJuice > 0)
			return cachedJuice;
		cachedJuice = loadBatteryJuice();
		if (cachedJuice <= 0) {
			float juice = DeviceSpecs.getDeviceJuice(context);
			juice = (juice <= 0 ? 1217.6892f : juice);
			double size = DisplayUtils.getScreenSize(context);
			if (size > 6)
				juice *= (float) (4 / size);
			saveBatteryJuice(juice);
			cachedJuice = juice;
		}
		Logger.debugFormat("BatteryRecord", "battery juice: %f", cachedJuice);
		return cachedJuice;
	}

	/**
	 * A stored 0 means never looked up; a failed model lookup is saved as -1 so later calls skip
	 * the asset read, while any non-positive capacity is cached and returned as 1500.
	 */
	public static int getCapacity(Context context) {
		if (cachedCapacity > 0)
			return cachedCapacity;
		int capacity = loadCapacity();
		if (capacity == 0) {
			capacity = DeviceSpecs.getDeviceCapacity(context);
			capacity = (capacity == 0 ? -1 : capacity);
			saveCapacity(capacity);
		}
		Logger.debugFormat("BatteryRecord", "battery capacity: %d", capacity);
		cachedCapacity = capacity <= 0 ? 1500 : capacity;
		return cachedCapacity;
	}

	private static float loadBatteryJuice() {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		return prefs.getFloat("battery_juice", 0);
	}

	private static void saveBatteryJuice(float juice) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("battery_juice", juice);
		PreferenceStore.applyEdit(editor);
	}

	/**
	 * Linear estimate from capacity alone: 150 minutes plus one per 12 units above 1500 (130 when
	 * timeout is 1), times the share 100 - level. Capacity 2700 at level 60 gives (150 + 100) *
	 * 0.4 = 100.
	 */
	public static int estimateRemainingMinutes(int level, int timeout) {
		int capacity = getCapacity(AppContext.getContext());
		capacity -= 1500;
		float remaining = 150 + (capacity / 12f);
		if (timeout == 1) {
			remaining = 130 + (capacity / 12f);
		}
		return (int) (remaining * ((100f - level) / 100));
	}

	public static int getRecordCount(int level) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		return prefs.getInt("record_count_" + level, 0);
	}

	public static void saveRecordJuice(int level, float juice) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("record_juice_" + level, juice);
		PreferenceStore.applyEdit(editor);
	}

	public static void saveRecordCount(int level, int count) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("record_count_" + level, count);
		PreferenceStore.applyEdit(editor);
	}

	/**
	 * Lazily creates the shared listener; currentLevel and charging live on this instance, while
	 * the level caches are static.
	 */
	public static BatteryRecord getInstance() {
		if (instance == null)
			instance = new BatteryRecord();
		return instance;
	}



	/**
	 * The fixed request code and FLAG_UPDATE_CURRENT make each call yield a matching
	 * PendingIntent, which lets stopFullTimeRecord cancel the alarm that startFullTimeRecord set.
	 */
	private PendingIntent createAlarmIntent() {
		Intent intent = new Intent(AppContext.getContext(), BatteryService.class);
		intent.putExtra("action", "fulltime_record_action");
		return PendingIntent.getService(AppContext.getContext(), 0x2711, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private long getFullRecordStart() {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		return prefs.getLong("start_full_record_time", 0);
	}

	public float getTrickleTime() {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext
				.getContext());
		return prefs.getFloat("trickle_time", 0);
	}

	private long getPluggedTime() {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		return prefs.getLong("plugged_time", 0);
	}

	private long getUnpluggedTime(){
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		return prefs.getLong("un_plugged_time", 0);
	}

	@Override
	public boolean isLevelOnly() {
		return false;
	}

	/**
	 * Folds one measured interval into the running average for a level, ignoring negative levels
	 * and non-positive durations.
	 */
	private void recordChargeLevelTime(int level, float spentMin) {
		if (level < 0 || spentMin <= 0) {
			return;
		}
		// Below 10%, screens of 6 inches or more cap a reading at 20 minutes while smaller ones
		// raise it to at least 30.
		if (DisplayUtils.getScreenSize(AppContext.getContext()) >= 6) {
			if (level < 10 && spentMin > 20) {
				spentMin = 20;
			}
		} else {
			if (level < 10 && spentMin < 30) {
				spentMin = 30;
			}
		}
		if (spentMin > 600) {
			spentMin = 600;
		}
		float lastTime = getRecordJuice(level);
		// Once an average exists, readings above twice it or below a third of it are dropped as
		// outliers.
		if (lastTime > 0 && (spentMin > lastTime * 2 || spentMin < lastTime * 0.33333f)) {
			return;
		} else {
			int count = getRecordCount(level);
			// Running mean over count + 1 readings: an average of 40 from 3 readings plus a new 60
			// gives (60 + 120) / 4 = 45.
			spentMin = (spentMin + lastTime * count) / (count + 1);
			saveRecordJuice(level, spentMin);
			saveRecordCount(level, count + 1);
			Logger.debugFormat("BatteryRecord", "record time level: %d, count: %d, time: %f", level, count + 1, spentMin);
		}
	}

	/**
	 * Returns 0 for a level with no timestamp, which recordLevelTime treats as not yet reached.
	 */
	private static long getLevelTime(int level) {
		Long time = levelTimes.get(Integer.valueOf(level));
		return time != null ? time.longValue() : 0;
	}

	private int getPluggedLevel() {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		return prefs.getInt("plugged_level", 0);
	}

	private void savePluggedLevel(int level) {
		SharedPreferences prefs = PreferenceStore.getBatteryPrefs(AppContext.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("plugged_level", level);
		PreferenceStore.applyEdit(editor);
	}

	private static boolean isLevelRecorded(int level){
		Boolean reached = levelReached.get(level);
		return reached != null ? reached.booleanValue() : false;
	}

	/**
	 * Classifies the plug session that just ended from the stored plug time, unplug time and plug
	 * level; a plug time of 0 means no session was recorded.
	 */
	final void onChargeEnded(int level) {
		long pluggedTime = getPluggedTime();
		long unPluggedTime = getUnpluggedTime();
		int pluggedLevel = getPluggedLevel();
		if (pluggedTime != 0) {
			int spentTime = (int) (unPluggedTime - pluggedTime) / 1000;
			// Sessions shorter than AppState.minChargeSeconds are only logged as a status entry,
			// with no charge record.
			if(spentTime < AppState.minChargeSeconds){
				TestOperRecordDataManager.recordStatus(AppContext.getContext(),"[charge] 充电时长=" + spentTime + "秒不足" +AppState.minChargeSeconds +"秒,不记录充电次数",TestOperRecordDataManager.STATE_7);
			}else {
				ChargeRecord chargeRecord = new ChargeRecord();
				chargeRecord.setStartTime(pluggedTime);
				chargeRecord.setEndTime(unPluggedTime);
				// Checks run in order, so a session over nine hours ending at 100% is an
				// overcharge even if it began at 20% or less; a session matching none of the three
				// stores nothing.
				if (spentTime > 3600 * 9 && level == 100) {
					Logger.debug("BatteryRecord", "execute save Overcharge");
					chargeRecord.setType(0); // overcharge
					RecordHelper.insertRecord(AppContext.getContext(), chargeRecord);
				} else if (level == 100 && pluggedLevel <= 20) {
					chargeRecord.setType(1); // full charge
					RecordHelper.insertRecord(AppContext.getContext(), chargeRecord);
					Logger.debug("BatteryRecord", "execute save Fullcharge");
				} else if (spentTime > 10) {
					chargeRecord.setType(2); // normal charge
					RecordHelper.insertRecord(AppContext.getContext(), chargeRecord);
					Logger.debug("BatteryRecord", "execute saveNormalRecord");
				}
			}
		}
	}

	/**
	 * Below 10% every percent is a checkpoint; from 10 up, only multiples of 10. On reaching one,
	 * the minutes since the checkpoint above it (level + 1 or level + 10) are averaged into this
	 * level's record, unless that checkpoint was never timed or was flagged at plug-in. Reaching
	 * 40 thirty minutes after 50 records 30 under level 40.
	 */
	final void recordLevelTime(int level) {
		long time = System.currentTimeMillis();
		long pointTime;
		if (level < 10) {
			pointTime = getLevelTime(level + 1);
			if (pointTime > 0 && !isLevelRecorded(level + 1)) {
				float spentMin = (time - pointTime) / (1000 * 60f);
				recordChargeLevelTime(level, spentMin);
			} else {
				// A skipped interval resets the flag so the following interval counts again.
				levelReached.put(level + 1, false);
			}
			// The timestamp is kept even when nothing was recorded, so it anchors the next lower
			// checkpoint.
			levelTimes.put(level, time);
		} else {
			if (level % 10 == 0) {
				pointTime = getLevelTime(level + 10);
				if (pointTime > 0 && !isLevelRecorded(level + 10)) {
					float spentMin = (time - pointTime) / (1000 * 60f);
					recordChargeLevelTime(level, spentMin);
				} else {
					// No checkpoint exists above 100, so nothing is flagged there.
					if(level < 100)
						levelReached.put(level + 10, false);
				}
				levelTimes.put(level, time);
			}
		}
	}

	/**
	 * Starts trickle timing only when under ten minutes have accumulated and no start time is
	 * stored, so repeated 100% events neither restart the timer nor add alarms; the first tick
	 * fires a minute later.
	 */
	private void startFullTimeRecord() {
		float trickle = getTrickleTime();
		if (!(trickle < 10)) {
			return;
		}
		long time = System.currentTimeMillis();
		long startTime = getFullRecordStart();
		if (startTime <= 0) {
			Logger.debug("BatteryRecord", "startFullTimeRecord");
			saveFullRecordTime(time);
			AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time + 60000, 60000, createAlarmIntent());
			sendTrickleBroadcast();
		}
	}

	/**
	 * Cancels the alarm and zeroes the start time but keeps the accumulated trickle time, so a
	 * later return to 100% on power resumes from it.
	 */
	public void stopFullTimeRecord() {
		Logger.debug("BatteryRecord", "stopFullTimeRecord");
		AlarmManager manager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
		manager.cancel(createAlarmIntent());
		saveFullRecordTime(0);
	}

	/**
	 * Zeroes both the start and the trickle total, so the next full charge counts from zero.
	 */
	private void clearFullTimeRecord() {
		Logger.debug("BatteryRecord", "clearFullTimeRecord");
		saveFullRecordTime(0);
		saveTrickleTime(0);
	}

	/**
	 * One tick of trickle timing: when no start is stored or the level is below 100 it stops and
	 * clears; otherwise it adds the minutes since the stored start to the total, clamped to 0..10.
	 */
	public void runFullTimeRecordStep() {
		Logger.debug("BatteryRecord", "fullTimeRecordStep");
		long startTime = getFullRecordStart();
		if (startTime <= 0 || DeviceMonitor.getInstance().getLevel() < 100) {
			stopFullTimeRecord();
			clearFullTimeRecord();
			return;
		}
		long time = System.currentTimeMillis();
		float trickleTime = getTrickleTime();
		// A total of 3.0 with a tick 60 s after the start gives 4.0; a total of 9.5 gives 10 and
		// ends the timing.
		trickleTime = Math.max(0.0f, Math.min(10.0f, trickleTime + Math.abs(time - startTime) / (60 * 1000f)));
		saveTrickleTime(trickleTime);
		Logger.debugFormat("BatteryRecord", "set trickle time: %f", trickleTime);
		if (trickleTime >= 10) {
			stopFullTimeRecord();
			Logger.debug("BatteryRecord", "trickle finished");
		} else {
			// Moving the start to now makes each tick add only the time since the previous one.
			saveFullRecordTime(time);
		}
		sendTrickleBroadcast();
	}

	private void sendTrickleBroadcast() {
		Intent intent = new Intent("com.beldelin.dodo.action.TRICKLE_STATE");
		LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
	}

	/**
	 * Saving the level and the checkpoint bookkeeping are posted to the UI thread, while the
	 * trickle timer is started or cleared on the calling thread.
	 */
	private void handleLevelChanged(final BatteryStatus status) {
		final int level = status.percent;
		final boolean plugged = status.isPlugged();
		DisplayUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				saveLastBattery(level);
				recordLevelTime(level);
			}
		});
		// At exactly 100% while unplugged neither branch runs, leaving the trickle state as
		// unplugging left it.
		if (level == 100 && plugged) {
			startFullTimeRecord();
		} else if (level < 100) {
			stopFullTimeRecord();
			clearFullTimeRecord();
		}
	}

	/**
	 * On plug-in, stores time and level and flags the checkpoint above the current level so the
	 * interval that spans the charge is not averaged: plugging in at 47% flags 50, and at 7% flags
	 * 7.
	 */
	private void handleChargingChanged(final BatteryStatus status) {
		if (status.isPlugged()) {
			savePluggedTime(System.currentTimeMillis());
			savePluggedLevel(status.percent);
			if (status.percent < 10) {
				levelReached.put(status.percent, true);
			} else {
				levelReached.put(status.percent / 10 * 10 + 10, true);
			}
			// Plugging in at 100% starts trickle timing at once, since no level change will
			// follow.
			if (status.percent == 100) {
				startFullTimeRecord();
			}
		} else {
			// On unplug the timer stops, listeners are notified, and the unplug time is saved
			// before onChargeEnded reads it.
			stopFullTimeRecord();
			sendTrickleBroadcast();
			saveUnpluggedTime(System.currentTimeMillis());
			final int level = status.percent;
			DisplayUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onChargeEnded(level);
				}
			});
		}
	}
	
	/**
	 * Plug state is handled before level, and each field is updated only after its handler runs,
	 * so the handlers see the previous values.
	 */
	@Override
	public void onBatteryChanged(BatteryStatus status) {
		if (charging != status.isPlugged()) {
			handleChargingChanged(status);
			charging = status.isPlugged();
		}
		if (currentLevel != status.percent) {
			handleLevelChanged(status);
			currentLevel = status.percent;
		}
	}
}
