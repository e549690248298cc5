/*
 * Runs app setup off the main thread, then marks startup as done and notifies an optional listener
 * on the main thread. The background step seeds mode defaults, migrates data when the version code
 * has risen, reads battery values, applies the theme font, records root status, starts service
 * mode, push and recall alarms, does first-run work and reports install and settings. onInitDone
 * reads the listener field once, so setListener must be called before the task finishes for the
 * callback to fire.
 */
package com.beldelin.dodo.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.dorlatro.DorlaTroScheduler;
import com.beldelin.dodo.push.PushAlarmManager;
import com.beldelin.dodo.recall.RecallAlarmManager;
import com.beldelin.dodo.report.UsageReporter;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.dodo.save.ModeDefaults;
import com.beldelin.dodo.task.ShellUtils;
import com.beldelin.dodo.ui.settings.ShortcutUtils;
import com.beldelin.dodo.ui.theme.ThemeManager;
import com.beldelin.util.AppContext;
import com.beldelin.util.AppUtils;

public class AppInitTask extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Used for the version lookup, the upgrade step, reporting and the shortcut label; the other
	 * calls use the application-wide context.
	 */
	private Context context;
	private InitFinishedListener listener;
	
	public AppInitTask(Context context) {
		super();
		this.context = context;
	}

    private void upgradeIfNeeded() {
        int previousVer = AppPreferences.getPreVersionCode();
        int currentVer = AppUtils.getAppVersionCode(context);

        //如果有新版本，进行版本升级
        if (currentVer > previousVer) {
            BatteryStatsStarter.initBatteryStats(context, currentVer, previousVer);
            AppPreferences.setPreVersionCode(currentVer);
        }
	}
    
    private void reportInstallAndSettings() {
        // 上报应用安装或更新信息
        UsageReporter.reportInstallOrUpgrade(context);
        UsageReporter.reportSettings(context);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		ModeDefaults.initModes(AppContext.getContext());
		upgradeIfNeeded();
		
		BatteryRecord.getCapacity(AppContext.getContext());
		BatteryRecord.getJuice(AppContext.getContext());
		ThemeManager.getInstance().applyDefaultFont();
		
        AppPreferences.setPhoneRoot(ShellUtils.isRooted());
        
        TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[AppInitTask] doInBackground", TestOperRecordDataManager.STATE_1);
        
        DataSaver.getInstance().applyServiceMode(false);
        
        PushAlarmManager.getInstance().startPushService(AppContext.getContext(), false);
        
        RecallAlarmManager.getInstance().startRecall(AppContext.getContext(), false);
        
		// First-run block. The flag is cleared right after the shortcut is added, so later
		// launches don't add it again. The install date is parsed from yyyyMMdd text into an
		// eight-digit int.
		if(AppSettings.isAppFirstInit()) {
			ShortcutUtils.addShortcut(AppContext.getContext(), context.getString(R.string.optimize_now));
			AppSettings.setAppFirstInit(false);	
			UsageStats.setInstallDate(Integer.valueOf(TimeUtils.formatNow("yyyyMMdd")));
			DorlaTroScheduler.scheduleReminders(AppContext.getContext(), "FirstOpenApp");
		}
		reportInstallAndSettings();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onInitDone(result);
	}

	/**
	 * Runs on the main thread after doInBackground. The startup flag is set before the listener is
	 * called, so the listener already sees it.
	 */
	protected void onInitDone(Void result) {
		//初始化完成后设置
		AppPreferences.setStartUp(true);
		
		if(listener != null) {
			listener.onFinished();
		}
	}

	public void setListener(InitFinishedListener listener) {
		this.listener = listener;
	}
}
