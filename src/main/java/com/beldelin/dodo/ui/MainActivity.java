/*
 * Hosts the four main tabs (save, charge, mode, rank) in a fragment tab host driven by a radio
 * group, and handles upgrade prompts and an exit review prompt. The selected tab is saved across
 * recreation as tab_index and restored in setupTabs; with no saved index, the battery status
 * chooses between the charge and save tabs. While resumed it listens to DeviceMonitor and jumps to
 * the charge tab when the device is plugged in. It also listens to UpgradeManager, whose forced or
 * optional results open a rate-limited update dialog. Pressing back may show a review dialog
 * instead of leaving.
 */
package com.beldelin.dodo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.easy.battery.doctor.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.NotificationHelper;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.dialog.CustomAlertDialog;
import com.beldelin.dodo.ui.view.AnimFragmentTabHost;
import com.beldelin.dodo.update.UpgradeListener;
import com.beldelin.dodo.update.UpgradeManager;
import com.beldelin.log.Logger;
import com.beldelin.util.AppUtils;

public class MainActivity extends BaseContentActivity implements UpgradeListener {
	
	final static String TAG = "MainActivity";

	final static String TAB_SAVE = "save";
	final static String TAB_CHARGE = "charge";
	final static String TAB_MODE = "mode";
	final static String TAB_RANK = "rank";

	/**
	 * Indices must match the order in which setupTabs adds the tabs and the cases in tabIdToIndex
	 * and indexToTabId.
	 */
	final static int TAB_INDEX_SAVE = 0;
	final static int TAB_INDEX_CHARGE = 1;
	final static int TAB_INDEX_MODE = 2;
	final static int TAB_INDEX_RANK = 3;
	
	AnimFragmentTabHost tabHost;
	
	RadioGroup tabGroup;

	/**
	 * Set by shouldShowReview and used as the start of the review event label, for example
	 * nextday_ok.
	 */
	String reviewPrefix;

	/**
	 * Last plugged state seen. It starts false, so the first update that reports plugged also
	 * counts as a change.
	 */
	boolean charging = false;

	/**
	 * Tab to restore, or -1 when there is none, in which case setupTabs chooses by battery status.
	 */
	int savedTabIndex;

	/**
	 * Runs on user taps and on check calls from code, so every tab change through the radio group
	 * also logs a menu event through tabIdToIndex.
	 */
	private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int index = tabIdToIndex(checkedId);
			tabHost.setCurrentTab(index);
		}
	};

	private BatteryListener batteryListener = new BatteryListener() {

		@Override
		public void onBatteryChanged(BatteryStatus batteryStatus) {
			// Acts only when the plugged state changes: plugging in jumps to the charge tab, and
			// unplugging only records the new state.
			if (charging != batteryStatus.isPlugged()) {
				if (batteryStatus.isPlugged()) {
					if (tabHost.getCurrentTab() != TAB_INDEX_CHARGE) {
						// check also triggers tabCheckListener. The direct setCurrentTab below
						// still moves the tab if the charge button was already checked and so
						// fires no callback.
						tabGroup.check(indexToTabId(TAB_INDEX_CHARGE));
						tabHost.setCurrentTab(TAB_INDEX_CHARGE);
					}
				}
				charging = batteryStatus.isPlugged();
			}
		}

		@Override
		public boolean isLevelOnly() {
			return false;
		}
	};

	/**
	 * Unknown ids fall back to the save tab. It logs the tab's menu event as a side effect, so any
	 * call made only to convert an id also records a tap.
	 */
	final int tabIdToIndex(int tabId) {
		int index = 0;
		switch (tabId) {
		case R.id.tab_radio_charge:
			index = TAB_INDEX_CHARGE;
			EventLogger.logEvent(false, "menu_charge");
			break;
		case R.id.tab_radio_mode:
			index = TAB_INDEX_MODE;
			EventLogger.logEvent(false, "menu_mode");
			break;
		case R.id.tab_radio_rank:
			index = TAB_INDEX_RANK;
			EventLogger.logEvent(false, "menu_rank");
			break;
		case R.id.tab_radio_save:
		default:
			index = TAB_INDEX_SAVE;
			EventLogger.logEvent(false, "menu_save");
			break;
		}
		return index;
	}

	/**
	 * Reverse of tabIdToIndex, without logging; any index outside 0 to 3 maps to the save button.
	 */
	final int indexToTabId(int index) {
		int tabId = R.id.tab_radio_save;
		switch (index) {
		case TAB_INDEX_SAVE:
			tabId = R.id.tab_radio_save;
			break;
		case TAB_INDEX_CHARGE:
			tabId = R.id.tab_radio_charge;
			break;
		case TAB_INDEX_MODE:
			tabId = R.id.tab_radio_mode;
			break;
		case TAB_INDEX_RANK:
			tabId = R.id.tab_radio_rank;
			break;
		}
		return tabId;
	}

	/**
	 * Starts an upgrade check. Results come back through onForcedUpgrade or onOptionalUpgrade
	 * while this activity is added to UpgradeManager, which happens in onResume.
	 */
	private void refreshData() {
		UpgradeManager.getInstance().checkUpgrade();
	}

	/**
	 * Tabs are added in index order. With index -1 and status 2, the charge tab opens; with a
	 * restored index of 3, the rank tab opens whatever the status.
	 */
	private void setupTabs(View contentView, int index) {
		tabHost = (AnimFragmentTabHost)contentView.findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		tabHost.addTab(tabHost.newTabSpec(TAB_SAVE).setIndicator(getString(R.string.save)), SaveFragment.class, null, TAB_INDEX_SAVE);
		tabHost.addTab(tabHost.newTabSpec(TAB_CHARGE).setIndicator(getString(R.string.charge)), ChargeFragment.class, null, TAB_INDEX_CHARGE);
		tabHost.addTab(tabHost.newTabSpec(TAB_MODE).setIndicator(getString(R.string.mode)), ModeFragment.class, null, TAB_INDEX_MODE);
		tabHost.addTab(tabHost.newTabSpec(TAB_RANK).setIndicator(getString(R.string.rank)), RankFragment.class, null, TAB_INDEX_RANK);

		tabGroup = (RadioGroup)contentView.findViewById(R.id.tab_radiogroup);

		int newIndex = 0;
		if (index == -1) {
			// statuses 1 and 2 open the charge tab
			int status = DeviceMonitor.getInstance().getBatteryStatus();
			if (status == 1 || status == 2) {
				newIndex =TAB_INDEX_CHARGE;
			}
		} else {
			newIndex = index;
		}
		Logger.debugFormat(TAG, "restore index: %d, index: %d", index, newIndex);
		tabGroup.check(indexToTabId(newIndex));
		tabHost.setCurrentTab(newIndex);
		// The listener is attached only after the first check, so the starting selection logs no
		// menu event.
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
	}
	
	private void showUpdateDialog(final String url, final String message, final boolean finishOnUpdate) {
		// Seconds since the epoch, cast to int to match the stored check time.
		int ts = (int)(System.currentTimeMillis() / 1000);
		// at most once every three days
		if (ts - AppPreferences.getCheckUpgradeTime() >= 259200) {
			// The time is stored before the dialog is shown, so cancelling also starts a new
			// 259200-second wait.
			AppPreferences.setCheckUpgradeTime(ts);
			CustomAlertDialog dialog = new CustomAlertDialog(MainActivity.this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NotificationHelper.getInstance().hideUpgradeNotification();
					dialog.dismiss();
					// A forced upgrade closes the activity when the user declines; an optional one
					// leaves it open.
					if (finishOnUpdate) {
						finish();
					}
				}
			});
			dialog.setRightButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NotificationHelper.getInstance().hideUpgradeNotification();
					// Choosing update does not finish the activity, even for a forced upgrade.
					AppUtils.openUrlPreferMarket(MainActivity.this, url);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	} 
	
	/**
	 * Ignored; only the forced and optional callbacks show anything.
	 */
	@Override
	public void onResult(int result) {}
	
	@Override
	public void onForcedUpgrade(String url, String message) {
		showUpdateDialog(url, message, true);
	}
	
	@Override
	public void onOptionalUpgrade(String url, String message) {
		showUpdateDialog(url, message, false);
	}
	
	/**
	 * Inflates activity_main without a parent and sets up its tabs from savedTabIndex. It then
	 * replaces everything in the content frame with this view at full size.
	 */
	@Override
	protected void initContentView() {
		ViewGroup contentGroup = (ViewGroup)findViewById(android.R.id.content);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setupTabs(contentView, savedTabIndex);

		contentGroup.removeAllViews();
		contentGroup.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it already holds the restored value if
		// initContentView runs during that call. It is -1 when there is no saved state or no saved
		// key.
		savedTabIndex = savedInstanceState != null ? savedInstanceState.getInt("tab_index", -1) : -1;
		super.onCreate(savedInstanceState);
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "---------------onDestroy()------------------");
		// Clears AppManager's label cache when the activity is destroyed. The gc request is
		// wrapped so that any exception from it is ignored.
		AppManager.getInstance().clearLabelCache();
		try {
			System.gc();
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is intercepted, not key repeats, and only when
		// shouldShowReview agrees. Both dialog buttons then finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && shouldShowReview()) {
			showReviewDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the running activity checks for upgrades again, as onCreate does.
		refreshData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registrations in onResume, so upgrade and battery callbacks reach the
		// activity only while it is resumed.
		UpgradeManager.getInstance().removeListener(this);
		DeviceMonitor.getInstance().unregisterBatteryListener(batteryListener);
		Logger.debug(TAG, "----------------onPause()----------------");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(TAG, "----------------onResume()----------------");
		BatteryService.ensureStarted(this);
		// Moves the previous open time into the last-open slot, then records now. On first run the
		// stored value is 0, so both slots get the current time.
		int lastAppTime = AppPreferences.getOpenAppTime();
		if (lastAppTime == 0) {
			lastAppTime = (int)(System.currentTimeMillis() / 1000);
		}
		AppPreferences.setLastOpenAppTime(lastAppTime);
		AppPreferences.setOpenAppTime((int)(System.currentTimeMillis() / 1000));
		UpgradeManager.getInstance().addListener(this);
		DeviceMonitor.getInstance().registerBatteryListener(batteryListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores -1 if the tabs were never set up, which setupTabs treats as no saved tab.
		outState.putInt("tab_index", tabHost != null ? tabHost.getCurrentTab() : -1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logger.debugFormat(TAG, "onTrimMemory: %d", level);
	}
	
	private void showReviewDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(MainActivity.this);
		dialog.setTitle(R.string.tip_title);
		dialog.setMessageResource(R.string.tip_p_content);
		dialog.setCancelable(false);
		dialog.setCheckBoxVisible(true);
		dialog.setLeftButton(R.string.tip_button_left, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EventLogger.logEventWithParam(false, "popup", "review", new StringBuilder().append(reviewPrefix).append("cancel").toString());
				finish();
			}
		});
		dialog.setRightButton(R.string.tip_button_right, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EventLogger.logEventWithParam(false, "popup", "review", new StringBuilder().append(reviewPrefix).append("ok").toString());
				// Setting the flag makes later checks in shouldShowReview skip the dialog.
				UsageStats.setExitCommentFlag(true);
				AppUtils.openMarket(MainActivity.this, getPackageName());
				finish();
			}
		});
		dialog.setCheckListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlgInterface, int which) {
				// The flag is true only when which is 1, so the check callback alone can stop
				// later review prompts even if cancel is then pressed.
				UsageStats.setExitCommentFlag(which == 1);
			}
		});
		dialog.show();
	}
	
	private boolean shouldShowReview() {
		// Requires the review toggle to be on and the exit-comment flag to be unset.
		if (UsageStats.isExitCommentToggle() && !UsageStats.isExitCommentFlag()) {
			// Dates are compared as yyyyMMdd integers. Any day other than a known install day
			// picks nextday_; otherwise more than two opens picks third_. An install date of 0
			// skips the day test.
			int now = Integer.valueOf(TimeUtils.formatNow("yyyyMMdd"));
			int installDate = UsageStats.getInstallDate();
			if (installDate != 0 && now != installDate) {
				reviewPrefix = "nextday_";
				return true;
			} else if (UsageStats.getOpenCount() > 2) {
				reviewPrefix = "third_";
				return true;
			}
		}
		
		return false;
	}
}
