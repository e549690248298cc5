/*
 * Traffic detector for the night window. When the detector signals its maximum, it postpones the
 * night start by the night action's delay, up to AppState.maxRetries times. On shutdown it saves
 * Wi-Fi, mobile data and auto-sync states, then turns them off. The states are saved under the
 * same preference keys that NightScheduler.restoreStates reads and removes at the end of the
 * night.
 */
package com.beldelin.dodo.save;

import com.beldelin.dodo.AppState;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.NightAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.setting.MobileDataTracker;
import com.beldelin.dodo.setting.SyncObservable;
import com.beldelin.dodo.setting.WifiController;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.util.Calendar;

public class NightTrafficDetector extends TrafficDetector {

	private final String tag = "NightTrafficDetector";
	private final PreferenceStore prefs;

	public NightTrafficDetector() {
		prefs = new PreferenceStore(AppContext.getContext());
	}

	@Override
	public int getMaxCount() {
		return 3;
	}

	@Override
	public void onMaxReached(SaveMode mode, int hits) {
	    // Postpones only while the scheduler's in-memory count is below AppState.maxRetries; past
	    // that, the call does nothing and the armed alarms stay as they are.
	    if(NightScheduler.getInstance().getTriggerCount()<AppState.maxRetries){
          final NightAction action = (NightAction) mode.findActionByType(NightAction.TYPE);
          final long delayedStartTime = Calendar.getInstance().getTimeInMillis() + action.getDelay();
          // New start time: now plus the delay, as minutes since midnight
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(delayedStartTime);
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          // Minutes from the delayed moment's own midnight, with seconds dropped. Example: now
          // 23:10:30 plus a delay of 1,800,000 ms gives 23:40:30, so startTime is 1420. If the
          // delay crosses midnight, say to 00:20, startTime is 20, and computeStartMillis, finding
          // that this time has already passed today, picks tomorrow.
          final int startTime = (int) ((delayedStartTime - calendar.getTimeInMillis()) / 60000L);
          // Night end time is kept
          final int endTime = action.getNightEnd();
          final int[] repeatDays = action.getRepeatDays();
          // The count is raised before rescheduling; scheduleNight replaces both armed alarms and
          // keeps the end minute and the repeat days.
          NightScheduler.getInstance().setTriggerCount(NightScheduler.getInstance().getTriggerCount()+1);
          NightScheduler.getInstance().scheduleNight(mode, startTime, endTime, repeatDays);
        }
	}

	@Override
	public void onCheck(SaveMode mode) {
	}

	@Override
	public void onNoSaveMode() {
	}

	@Override
	public void onShutdown(SaveMode mode) {
		// Each radio's current state is read and stored before it is switched off, so
		// restoreStates can put back the state from before the night.
		SmartAction smartAction = (SmartAction) mode
				.findActionByType(SmartAction.TYPE);
		WifiSetting wifi = (WifiSetting) smartAction
				.findOption(Setting.TYPE_WIFI);
		DataSetting data = (DataSetting) smartAction
				.findOption(Setting.TYPE_DATA);
		AutoSyncSetting sync = (AutoSyncSetting) smartAction
				.findOption(Setting.TYPE_AUTO_SYNC);
		String log = "";
		if (wifi.isEnable()) {
			log += "wifi = " + WifiController.getInstance().isWifiEnabled()
					+ "(false), ";
			Logger.debugFormat(tag, "[%s] --> [%s] OFF", smartAction.getName(),
					wifi.getName());
			prefs.putBoolean("night_wifi_state", WifiController.getInstance().isWifiEnabled());
			WifiController.getInstance().setWifiEnabled(false);
		}
		if (data.isEnable()) {
			log += "data = "
					+ MobileDataTracker.getInstance().refreshMobileDataState()
					+ "(false), ";
			Logger.debugFormat(tag, "[%s] --> [%s] OFF", smartAction.getName(),
					data.getName());
			prefs.putBoolean("night_data_state", MobileDataTracker.getInstance().refreshMobileDataState());
			MobileDataTracker.getInstance().setMobileDataEnabled(false);
		}
		if (sync.isEnable()) {
			log += "sync = " + SyncObservable.getInstance().isAutoSync()
					+ "(false), ";
			Logger.debugFormat(tag, "[%s] --> [%s] OFF", smartAction.getName(),
					sync.getName());
			prefs.putBoolean("night_auto_sync_state", SyncObservable.getInstance().isAutoSync());
			SyncObservable.getInstance().setAutoSync(false);
		}
		TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[NightScheduleTask] 记录B2值 : " + log, TestOperRecordDataManager.STATE_1);
	}
}
