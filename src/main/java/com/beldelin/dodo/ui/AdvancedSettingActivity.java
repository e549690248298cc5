/*
 * Shows and edits the advanced options of one saved power mode, chosen by the "mode_id" intent
 * extra. onCreate first wires every row and control in findViews and looks the mode up. It then
 * copies the mode's actions and smart-action options into fields in bindSettings, and pushes their
 * values into the widgets in refreshViews. Listener objects write user changes back through those
 * fields, and each skips a field that is null because the mode lacks that action. The seek bar
 * listeners also check modeEditable; for a read-only mode they undo the drag and show a dialog
 * instead. Saving stores an editable mode, switches the app to it and returns result 10, which
 * onActivityResult also treats as a signal to finish.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.util.AppContext;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppState;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.DataSaver;
import com.beldelin.dodo.save.SaveMode;
import com.beldelin.dodo.save.action.LowBatteryAction;
import com.beldelin.dodo.save.action.NightAction;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.ScheduleAction;
import com.beldelin.dodo.save.action.ScreenAction;
import com.beldelin.dodo.save.action.SmartAction;
import com.beldelin.dodo.save.action.TrafficAction;
import com.beldelin.dodo.save.setting.AutoSyncSetting;
import com.beldelin.dodo.save.setting.BluetoothSetting;
import com.beldelin.dodo.save.setting.BrightnessSetting;
import com.beldelin.dodo.save.setting.DataSetting;
import com.beldelin.dodo.save.setting.Setting;
import com.beldelin.dodo.save.setting.TimeoutSetting;
import com.beldelin.dodo.save.setting.WifiSetting;
import com.beldelin.dodo.ui.dialog.CustomAlertDialog;
import com.beldelin.dodo.ui.view.AdvancedSettingItemView;
import com.beldelin.dodo.ui.view.ItemCheckListener;
import com.beldelin.dodo.ui.view.OnEditModeClickListener;
import com.beldelin.dodo.ui.view.OnTabChangeListener;
import com.beldelin.dodo.ui.view.TabController;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.analytics.TimeUtils;

/**
 * Serves as the ItemCheckListener for every row set up in findViews, so onItemChecked dispatches
 * on the row's view id.
 */
public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener, ItemCheckListener {

	private TitleView titleView;
	private ImageView titleBackIcon;
	private ScrollView scrollView;

	/**
	 * Each option has a row view and a detail view. The detail view is handed to the row with
	 * setTagView and enabled or disabled in onItemChecked, and some options also have a seek bar
	 * or tab control.
	 */
	private AdvancedSettingItemView screenActionItem;
	private View screenActionDetail;

	private AdvancedSettingItemView timeoutItem;
	private View timeoutDetail;
	private TabController timeoutTab;

	private AdvancedSettingItemView lowBatteryItem;
	private View lowBatteryDetail;
	private SeekBar lowBatterySeekBar;
	TextView batteryThresholdText;

	private AdvancedSettingItemView trafficItem;
	private View trafficDetail;
	private TabController trafficThresholdTab;

	private AdvancedSettingItemView wifiItem;
	private View wifiDetail;

	private AdvancedSettingItemView mobileDataItem;
	private View mobileDataDetail;

	private AdvancedSettingItemView autoSyncItem;
	private View autoSyncDetail;

	private AdvancedSettingItemView bluetoothItem;
	private View bluetoothDetail;

	private AdvancedSettingItemView brightnessItem;
	private View brightnessDetail;
	private SeekBar brightnessSeekBar;
	TextView brightnessText;

	private AdvancedSettingItemView sleepScheduleItem;
	private View sleepScheduleDetail;
	private TabController scheduleIntervalTab;
	private TabController scheduleDurationTab;

	private AdvancedSettingItemView nightScheduleItem;
	private View nightScheduleDetail;
	private SeekBar startTimeSeekBar;
	TextView startTimeText;
	private SeekBar endTimeSeekBar;
	TextView endTimeText;

	private TabController nightDelayTab;

	/**
	 * Mode being edited, set in onCreate and read again in onClick on save, where it is null only
	 * if the lookup failed.
	 */
	SaveMode mode;

	/**
	 * References filled by bindSettings. Each one stays null when the mode has no matching action
	 * or option, and refreshViews, onItemChecked and every listener check for null before using
	 * it.
	 */
	private ScreenAction screenActionSetting;
	LowBatteryAction lowBatteryAction;
	TrafficAction trafficSetting;
	private WifiSetting wifiSetting;
	private DataSetting mobileDataSetting;
	private BluetoothSetting bluetoothSetting;
	private AutoSyncSetting autoSyncSetting;
	BrightnessSetting brightnessSetting;
	TimeoutSetting timeoutSetting;
	ScheduleAction sleepScheduleSetting;
	NightAction nightScheduleSetting;

	/**
	 * Copied from mode.isEditable() in refreshViews; the seek bar listeners read it to decide
	 * between storing a drag and undoing it.
	 */
	boolean modeEditable;

	/**
	 * Tab controllers work with positions that are twice the array index: listeners divide
	 * tabIndex by two and refreshViews selects index * 2. So tab 4 means timeoutValues[2] = 60000.
	 * A stored value missing from an array gives index -1 and selection -2.
	 */
	static int[] timeoutValues = { 15000, 30000, 60000, 120000 };
	static long[] scheduleIntervals = { TimeUtils.MINUTE_MS * 5, TimeUtils.MINUTE_MS * 15,
			TimeUtils.MINUTE_MS * 30, TimeUtils.HOUR_MS, TimeUtils.HOUR_MS * 2 };
	static long[] scheduleDurations = { 15000, 30000, 60 * 1000, 2 * 60 * 1000, 5 * 60 * 1000 };
	static long[] nightDelays = { TimeUtils.HOUR_MS, TimeUtils.HOUR_MS * 2, TimeUtils.HOUR_MS * 3,
			TimeUtils.HOUR_MS * 4 };
	/**
	 * Each label is a traffic value and a time joined by a slash. The listener splits a label into
	 * a long and an int, and refreshViews rebuilds the same string from the stored pair to find
	 * its index, so a pair not listed here matches no tab.
	 */
	static String[] trafficThresholdLabels = { "1024/" + 5000, "10240/" + 15000, "102400/" + 30000 };

	/**
	 * Progress runs 0..100 (set by setMax in findViews) and is stored unchanged as the threshold
	 * when the touch ends.
	 */
	private final SeekBar.OnSeekBarChangeListener lowBatteryListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!modeEditable) {
				// Restores the stored threshold rather than the position at touch start; a mode
				// without the action has none, and the bar goes back to 0, where it started.
				seekBar.setProgress(lowBatteryAction != null ? lowBatteryAction.getThreshold() : 0);
				showAdvancedModeDialog();
			} else {
				int progress = seekBar.getProgress();
				if (lowBatteryAction != null) {
					lowBatteryAction.setThreshold(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// nothing
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Also fires when refreshViews or the undo branch calls setProgress with a new value,
			// so the label follows the bar in every case.
			batteryThresholdText.setText(new StringBuilder().append(progress).append("%").toString());
		}
	};

	private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// nothing
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!modeEditable) {
				// Restores the stored brightness, which is on the same 0..100 scale as the bar; 0,
				// where the bar started, for a mode without the option.
				seekBar.setProgress(brightnessSetting != null ? brightnessSetting.getBrightness() : 0);
				showAdvancedModeDialog();
			} else {
				int progress = seekBar.getProgress();
				if (brightnessSetting != null) {
					brightnessSetting.setBrightness(progress);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			brightnessText.setText(new StringBuilder().append(progress).append("%").toString());
		}
	};

	/**
	 * Bar steps are half-hours: progress 0..47 maps to 0..1410 stored minutes. For example, step
	 * 17 calls setNightStart(510) and labels the bar with formatDuration(30600000).
	 */
	private SeekBar.OnSeekBarChangeListener startTimeListener = new SeekBar.OnSeekBarChangeListener() {

		// Progress at touch start; a drag on a read-only mode snaps back to it instead of to a
		// stored value.
		private int lastProgress;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			lastProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!modeEditable) {
				seekBar.setProgress(lastProgress);
				showAdvancedModeDialog();
			} else {
				// The stored value is minutes, not steps. refreshViews divides by 30 again, so a
				// stored value that is not a multiple of 30, such as 95, loads onto the step below
				// it (3).
				int progress = seekBar.getProgress() * 30;
				if (nightScheduleSetting != null) {
					nightScheduleSetting.setNightStart(progress);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Fits in int arithmetic: the largest value, 47 * 30 * 60 * 1000 = 84600000, is well
			// below the int limit.
			startTimeText.setText(TimeUtils.formatDuration(progress * 30 * 60 * 1000));
		}
	};

	/**
	 * Same half-hour mapping and snap-back as startTimeListener, but it writes setNightEnd.
	 */
	private SeekBar.OnSeekBarChangeListener endTimeListener = new SeekBar.OnSeekBarChangeListener() {

		private int lastProgress;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			lastProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!modeEditable) {
				seekBar.setProgress(lastProgress);
				showAdvancedModeDialog();
			} else {
				int progress = seekBar.getProgress() * 30;
				if (nightScheduleSetting != null) {
					nightScheduleSetting.setNightEnd(progress);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			endTimeText.setText(TimeUtils.formatDuration(progress * 30 * 60 * 1000));
		}
	};

	private OnTabChangeListener trafficThresholdListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(int tabIndex, int value) {
			// Tab 2 gives index 1, label "10240/15000", so setTraffic(10240) and setTime(15000)
			// are called. An odd tab number falls to the entry of the even one below it, and an
			// index outside the array is ignored.
			int index = tabIndex / 2;
			if (index >= 0 && index < trafficThresholdLabels.length) {
				String[] values = trafficThresholdLabels[index].split("/");
				if (trafficSetting != null) {
					trafficSetting.setTraffic(Long.parseLong(values[0]));
					trafficSetting.setTime(Integer.parseInt(values[1]));
				}
			}
		}
	};

	private OnTabChangeListener timeoutTabListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(int tabIndex, int value) {
			int index = tabIndex / 2;
			if (index >= 0 && index < timeoutValues.length) {
				int timeout = timeoutValues[index];
				if (timeoutSetting != null) {
					timeoutSetting.setTimeout(timeout);
				}
			}
		}
	};

	/**
	 * Registered on every row and tab control through setOnToEditModeClickListener; whatever those
	 * views report, the response is the same dialog a blocked seek bar drag shows.
	 */
	private OnEditModeClickListener editModeListener = new OnEditModeClickListener() {

		@Override
		public void onEditModeClick() {
			showAdvancedModeDialog();
		}
	};

	private OnTabChangeListener scheduleIntervalListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(int tabIndex, int value) {
			// Tab 6 gives index 3, so the interval becomes TimeUtils.HOUR_MS.
			int index = tabIndex / 2;
			if (index >= 0 && index < scheduleIntervals.length) {
				long interval = scheduleIntervals[index];
				if (sleepScheduleSetting != null) {
					sleepScheduleSetting.setInterval(interval);
				}
			}
		}
	};

	private OnTabChangeListener scheduleDurationListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(int tabIndex, int value) {
			// Tab 8 gives index 4, so setConnectTime receives 5 * 60 * 1000 = 300000.
			int index = tabIndex / 2;
			if (index >= 0 && index < scheduleDurations.length) {
				long duration = scheduleDurations[index];
				if (sleepScheduleSetting != null) {
					sleepScheduleSetting.setConnectTime(duration);
				}
			}
		}
	};

	private OnTabChangeListener nightDelayListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(int tabIndex, int value) {
			// Tab 2 gives index 1, so the delay becomes TimeUtils.HOUR_MS * 2.
			int index = tabIndex / 2;
			if (index >= 0 && index < nightDelays.length) {
				long delay = nightDelays[index];
				if (nightScheduleSetting != null) {
					nightScheduleSetting.setDelay(delay);
				}
			}
		}
	};

	/**
	 * Back leaves with RESULT_CANCELED and never calls ModeManager.update; the right button does
	 * nothing.
	 */
	private TitleButtonListener titleButtonListener = new TitleButtonListener() {

		@Override
		public void onRightButtonClick(View v) {
		}

		@Override
		public void onLeftButtonClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before refreshViews, which uses every widget. bindSettings must run
		// before refreshViews, which reads the fields bindSettings fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		findViews();
		// A missing extra defaults to id 0. If the lookup returns null, the activity finishes
		// without binding, so every setting field stays null.
		int modeId = getIntent().getIntExtra("mode_id", 0);
		boolean changeSetting = getIntent().getBooleanExtra("changesetting", false);
		mode = ModeManager.getInstance().getById(modeId);
		if (mode == null) {
			finish();
		} else {
			// Actions held in AppState replace the mode's own only when the caller passed
			// "changesetting" as true; the screen then shows and edits those actions.
			if (AppState.pendingActions != null && changeSetting) {
				mode.setActions(AppState.pendingActions);
			}
			// Records the type of the mode being edited in the shared AppState.
			AppState.editedModeType = mode.getType();
			setupTitleBar(mode);
			bindSettings(mode);
			refreshViews(mode);
		}
	}

	/**
	 * Uses the mode name as the title, shows the left button with a back icon, and routes title
	 * clicks to titleButtonListener.
	 */
	private void setupTitleBar(SaveMode mode) {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(mode.getName());
		titleView.setTitleButtonClickListener(titleButtonListener);
		titleView.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
		titleBackIcon = (ImageView) titleView.findViewById(R.id.title_left_img);
		titleBackIcon.setImageResource(R.drawable.title_back_normal);
	}

	/**
	 * Looks up each action type on the mode, and for a SmartAction each option type inside it,
	 * casting each result to its class. Only non-null results are assigned. Screen, low battery,
	 * traffic, schedule and night are separate actions. Wifi, data, bluetooth, auto sync,
	 * brightness and timeout live under the smart action, so without it all six stay null.
	 */
	private void bindSettings(SaveMode mode) {
		if (mode != null) {
			SaveAction action = mode.findActionByType(ScreenAction.TYPE);
			if (null != action) {
				screenActionSetting = (ScreenAction) action;
			}

			action = mode.findActionByType(LowBatteryAction.TYPE);
			if (action != null) {
				lowBatteryAction = (LowBatteryAction) action;
			}

			action = mode.findActionByType(TrafficAction.TYPE);
			if (null != action) {
				trafficSetting = (TrafficAction) action;
			}

			action = mode.findActionByType(SmartAction.TYPE);
			if (action != null) {
				SmartAction smartAction = (SmartAction) action;

				Setting setting;

				setting = smartAction.findOption(Setting.TYPE_WIFI);
				if (null != setting) {
					wifiSetting = (WifiSetting) setting;
				}

				setting = smartAction.findOption(Setting.TYPE_DATA);
				if (null != setting) {
					mobileDataSetting = (DataSetting) setting;
				}

				setting = smartAction.findOption(Setting.TYPE_BLUETOOTH);
				if (null != setting) {
					bluetoothSetting = (BluetoothSetting) setting;
				}

				setting = smartAction.findOption(Setting.TYPE_AUTO_SYNC);
				if (null != setting) {
					autoSyncSetting = (AutoSyncSetting) setting;
				}

				setting = smartAction.findOption(Setting.TYPE_BRIGHTNESS);
				if (null != setting) {
					brightnessSetting = (BrightnessSetting) setting;
				}

				setting = smartAction.findOption(Setting.TYPE_TIMEOUT);
				if (null != setting) {
					timeoutSetting = (TimeoutSetting) setting;
				}
			}

			action = mode.findActionByType(ScheduleAction.TYPE);
			if (null != action) {
				sleepScheduleSetting = (ScheduleAction) action;
			}

			action = mode.findActionByType(NightAction.TYPE);
			if (null != action) {
				nightScheduleSetting = (NightAction) action;
			}
		}
	}

	/**
	 * Row editability and tab enablement follow modeEditable, but the seek bars are always
	 * enabled. A drag on a read-only mode therefore still reaches the listeners, which undo it and
	 * show the dialog.
	 */
	private void refreshViews(SaveMode mode) {
		if (mode == null)
			return;

		modeEditable = mode.isEditable();

		screenActionItem.setEditable(modeEditable);
		if (null != screenActionSetting) {
			screenActionItem.setChecked(screenActionSetting.isEnabled());
		}

		lowBatteryItem.setEditable(modeEditable);
		lowBatterySeekBar.setEnabled(true);
		if (null != lowBatteryAction) {
			lowBatteryItem.setChecked(lowBatteryAction.isEnabled());
			// The text is set first, then setProgress. When the progress actually changes,
			// onProgressChanged rewrites the same text from the bar.
			batteryThresholdText.setText(lowBatteryAction.getThreshold() + "%");
			lowBatterySeekBar.setProgress(lowBatteryAction.getThreshold());
		}

		trafficItem.setEditable(modeEditable);
		trafficThresholdTab.setEnabled(modeEditable);
		if (trafficSetting != null) {
			trafficItem.setChecked(trafficSetting.isEnabled());
			// Rebuilds the label from the stored pair. For example, 102400 and 30000 give
			// "102400/30000", which is index 2 and tab 4.
			String selection = String.valueOf(trafficSetting.getTraffic()) + "/"
					+ String.valueOf(trafficSetting.getTime());
			int index = indexOfString(trafficThresholdLabels, selection);
			trafficThresholdTab.setSelectedIndex(index * 2);
		}

		wifiItem.setEditable(modeEditable);
		if (null != wifiSetting) {
			wifiItem.setChecked(wifiSetting.isEnable());
		}

		mobileDataItem.setEditable(modeEditable);
		if (null != mobileDataSetting) {
			mobileDataItem.setChecked(mobileDataSetting.isEnable());
		}

		bluetoothItem.setEditable(modeEditable);
		if (null != bluetoothSetting) {
			bluetoothItem.setChecked(bluetoothSetting.isEnable());
		}

		autoSyncItem.setEditable(modeEditable);
		if (null != autoSyncSetting) {
			autoSyncItem.setChecked(autoSyncSetting.isEnable());
		}

		brightnessItem.setEditable(modeEditable);
		brightnessSeekBar.setEnabled(true);
		if (null != brightnessSetting) {
			brightnessItem.setChecked(brightnessSetting.isEnable());
			brightnessText.setText(brightnessSetting.getBrightness() + "%");
			brightnessSeekBar.setProgress(brightnessSetting.getBrightness());
		}

		timeoutItem.setEditable(modeEditable);
		timeoutTab.setEnabled(modeEditable);
		if (timeoutSetting != null) {
			timeoutItem.setChecked(timeoutSetting.isEnable());
			// A timeout of 30000 is index 1, so tab 2 is selected.
			int selected = indexOfInt(timeoutValues, timeoutSetting.getTimeout());
			timeoutTab.setSelectedIndex(selected * 2);
		}

		sleepScheduleItem.setEditable(modeEditable);
		scheduleIntervalTab.setEnabled(modeEditable);
		scheduleDurationTab.setEnabled(modeEditable);
		if (sleepScheduleSetting != null) {
			sleepScheduleItem.setChecked(sleepScheduleSetting.isEnabled());
			// Interval and connect time are matched against separate arrays, so one can be found
			// while the other gives -1.
			int index = indexOfLong(scheduleIntervals, sleepScheduleSetting.getInterval());
			scheduleIntervalTab.setSelectedIndex(index * 2);

			int durationIndex = indexOfLong(scheduleDurations, sleepScheduleSetting.getConnectTime());
			scheduleDurationTab.setSelectedIndex(durationIndex * 2);
		}

		nightScheduleItem.setEditable(modeEditable);
		startTimeSeekBar.setEnabled(true);
		endTimeSeekBar.setEnabled(true);
		nightDelayTab.setEnabled(modeEditable);
		if (nightScheduleSetting != null) {
			nightScheduleItem.setChecked(nightScheduleSetting.isEnabled());
			// Night start and end are stored in minutes. The label uses the exact minutes, but the
			// bar rounds down to a half-hour step, and onProgressChanged replaces the label with
			// the rounded value whenever setProgress changes the position.
			int startTime = nightScheduleSetting.getNightStart();
			startTimeText.setText(TimeUtils.formatDuration(startTime * 60 * 1000));
			startTimeSeekBar.setProgress(startTime / 30);

			int endTime = nightScheduleSetting.getNightEnd();
			endTimeText.setText(TimeUtils.formatDuration(endTime * 60 * 1000));
			endTimeSeekBar.setProgress(endTime / 30);

			// A delay of TimeUtils.HOUR_MS * 3 is index 2, so tab 4 is selected.
			int selected = indexOfLong(nightDelays, nightScheduleSetting.getDelay());
			nightDelayTab.setSelectedIndex(selected * 2);
		}
	}

	/**
	 * Gives each row its detail view, this activity as check listener and editModeListener, and
	 * gives each control its change listener. Must run before refreshViews or any listener fires,
	 * because none of them null-check these view fields.
	 */
	private void findViews() {
		screenActionItem = (AdvancedSettingItemView) findViewById(R.id.screen_action);
		screenActionDetail = findViewById(R.id.screen_action_detail);
		screenActionItem.setTagView(screenActionDetail);
		screenActionItem.setCheckedChangeListener(this);
		screenActionItem.setOnToEditModeClickListener(editModeListener);

		timeoutItem = (AdvancedSettingItemView) findViewById(R.id.timeout);
		timeoutDetail = findViewById(R.id.timeout_detail);
		timeoutItem.setTagView(timeoutDetail);
		timeoutItem.setCheckedChangeListener(this);
		timeoutItem.setOnToEditModeClickListener(editModeListener);
		timeoutTab = (TabController) findViewById(R.id.timeout_tab);
		timeoutTab.setOnTabChangeListener(timeoutTabListener);
		timeoutTab.setOnToEditModeClickListener(editModeListener);

		lowBatteryItem = (AdvancedSettingItemView) findViewById(R.id.low_battery);
		lowBatteryDetail = findViewById(R.id.low_battery_detail);
		lowBatteryItem.setTagView(lowBatteryDetail);
		lowBatteryItem.setCheckedChangeListener(this);
		lowBatteryItem.setOnToEditModeClickListener(editModeListener);
		lowBatterySeekBar = (SeekBar) findViewById(R.id.low_battery_seekbar);
		// The 0..100 range matches the stored low-battery threshold and the "%" label.
		lowBatterySeekBar.setMax(100);
		lowBatterySeekBar.setOnSeekBarChangeListener(lowBatteryListener);
		batteryThresholdText = (TextView) findViewById(R.id.battery_threshold_text);

		trafficItem = (AdvancedSettingItemView) findViewById(R.id.traffic);
		trafficDetail = findViewById(R.id.traffic_detail);
		trafficItem.setTagView(trafficDetail);
		trafficItem.setCheckedChangeListener(this);
		trafficItem.setOnToEditModeClickListener(editModeListener);
		trafficThresholdTab = (TabController) findViewById(R.id.traffic_threshold_tab);
		trafficThresholdTab.setOnTabChangeListener(trafficThresholdListener);
		trafficThresholdTab.setOnToEditModeClickListener(editModeListener);

		wifiItem = (AdvancedSettingItemView) findViewById(R.id.wifi);
		wifiDetail = findViewById(R.id.wifi_detail);
		wifiItem.setTagView(wifiDetail);
		wifiItem.setCheckedChangeListener(this);
		wifiItem.setOnToEditModeClickListener(editModeListener);

		mobileDataItem = (AdvancedSettingItemView) findViewById(R.id.mobiledata);
		mobileDataDetail = findViewById(R.id.mobiledata_detail);
		mobileDataItem.setTagView(mobileDataDetail);
		mobileDataItem.setCheckedChangeListener(this);
		mobileDataItem.setOnToEditModeClickListener(editModeListener);

		autoSyncItem = (AdvancedSettingItemView) findViewById(R.id.autosync);
		autoSyncDetail = findViewById(R.id.autosync_detail);
		autoSyncItem.setTagView(autoSyncDetail);
		autoSyncItem.setCheckedChangeListener(this);
		autoSyncItem.setOnToEditModeClickListener(editModeListener);

		bluetoothItem = (AdvancedSettingItemView) findViewById(R.id.bluetooth);
		bluetoothDetail = findViewById(R.id.bluetooth_detail);
		bluetoothItem.setTagView(bluetoothDetail);
		bluetoothItem.setCheckedChangeListener(this);
		bluetoothItem.setOnToEditModeClickListener(editModeListener);

		sleepScheduleItem = (AdvancedSettingItemView) findViewById(R.id.sleepschedule);
		sleepScheduleDetail = findViewById(R.id.sleepschedule_detail);
		sleepScheduleItem.setTagView(sleepScheduleDetail);
		sleepScheduleItem.setCheckedChangeListener(this);
		sleepScheduleItem.setOnToEditModeClickListener(editModeListener);
		scheduleIntervalTab = (TabController) findViewById(R.id.schedule_interval_tab);
		scheduleIntervalTab.setOnTabChangeListener(scheduleIntervalListener);
		scheduleIntervalTab.setOnToEditModeClickListener(editModeListener);
		scheduleDurationTab = (TabController) findViewById(R.id.schedule_duraiton_tab);
		scheduleDurationTab.setOnTabChangeListener(scheduleDurationListener);
		scheduleDurationTab.setOnToEditModeClickListener(editModeListener);

		nightScheduleItem = (AdvancedSettingItemView) findViewById(R.id.nightschedule);
		nightScheduleDetail = findViewById(R.id.nightschedule_detail);
		nightScheduleItem.setTagView(nightScheduleDetail);
		nightScheduleItem.setCheckedChangeListener(this);
		// Only the night schedule row receives the scroll view.
		nightScheduleItem.setScrollView(scrollView);
		nightScheduleItem.setOnToEditModeClickListener(editModeListener);

		// each seek bar step is 30 minutes
		startTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_start_time);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		// 48 positions, 0..47, each worth 30 minutes, matching the * 30 and / 30 conversions in
		// the listeners and refreshViews.
		startTimeSeekBar.setMax(47);
		startTimeSeekBar.setOnSeekBarChangeListener(startTimeListener);

		endTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_end_time);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		endTimeSeekBar.setMax(47);
		endTimeSeekBar.setOnSeekBarChangeListener(endTimeListener);

		nightDelayTab = (TabController) findViewById(R.id.night_schedule_delay_time_tab);
		nightDelayTab.setOnTabChangeListener(nightDelayListener);
		nightDelayTab.setOnToEditModeClickListener(editModeListener);

		brightnessItem = (AdvancedSettingItemView) findViewById(R.id.brightness);
		brightnessDetail = findViewById(R.id.brightness_detail);
		brightnessItem.setTagView(brightnessDetail);
		brightnessItem.setCheckedChangeListener(this);
		brightnessItem.setOnToEditModeClickListener(editModeListener);
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
		brightnessText = (TextView) findViewById(R.id.brightness_threshold_text);
	}

	/**
	 * Called by editModeListener and by every seek bar listener when modeEditable is false. Each
	 * button gets its own AdvancedSettingClickListener instance bound to this activity.
	 */
	public void showAdvancedModeDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setTitle(R.string.change_advanced_mode_title);
		dialog.setMessageResource(R.string.change_advanced_mode_content);
		dialog.setLeftButton(R.string.btn_cancel, new AdvancedSettingClickListener(this));
		dialog.setRightButton(R.string.btn_confirm, new AdvancedSettingClickListener(this));
		dialog.show();
	}

	/**
	 * Linear scan returning the first matching index, or -1 when none matches; callers multiply
	 * the result by two before selecting a tab.
	 */
	private int indexOfInt(int[] array, int value) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same scan for long values, used for the schedule and night-delay arrays.
	 */
	private int indexOfLong(long[] array, long value) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Calls equals on the array element, so a null value returns -1 rather than throwing; array
	 * entries must be non-null.
	 */
	private int indexOfString(String[] array, String value) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 10 is the result onClick sets after saving; a child activity that returns it closes this one
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 10) {
			finish();
		}
	}

	/**
	 * Handles the cancel and save button ids; any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			// Only an editable mode is written back through ModeManager.update; a read-only mode
			// is still applied.
			if (mode != null) {
				if (mode.isEditable()) {
					ModeManager.getInstance().update(mode);
				}
				TestOperRecordDataManager.recordStatus(AppContext.getContext(),
						"[ModeSetting] 选择模式 : mode = " + mode.getName(), TestOperRecordDataManager.STATE_1);
				// The order matters. The current selection is saved as the previous one before
				// restoreMode runs and before the new id overwrites it, and then setMode applies
				// this mode with its second argument set to true.
				AppPreferences.setPreSelectedMode(AppPreferences.getSelectedMode());
				DataSaver.getInstance().restoreMode();
				AppPreferences.setSelectedMode(mode.getId());
				DataSaver.getInstance().setMode(mode, true);
				EventLogger.logEventWithParam(true, "button_applymode", "type", mode.getName());
			}
			// Result 10 is sent even when mode is null, so a caller handling it the way
			// onActivityResult does also finishes.
			setResult(10);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Each case enables or disables the row's detail view and any extra controls, then stores the
	 * flag on the setting if present. Separate actions use setEnabled, while smart-action options
	 * use setEnable.
	 */
	@Override
	public void onItemChecked(AdvancedSettingItemView view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.screen_action:
			screenActionDetail.setEnabled(isChecked);
			if (screenActionSetting != null)
				screenActionSetting.setEnabled(isChecked);
			break;

		case R.id.timeout:
			timeoutDetail.setEnabled(isChecked);
			// Unlike refreshViews, this enables the tab from the check state alone, without
			// consulting modeEditable.
			timeoutTab.setEnabled(isChecked);
			if (timeoutSetting != null)
				timeoutSetting.setEnable(isChecked);
			break;

		case R.id.low_battery:
			lowBatteryDetail.setEnabled(isChecked);
			lowBatterySeekBar.setEnabled(isChecked);
			if (lowBatteryAction != null)
				lowBatteryAction.setEnabled(isChecked);
			break;

		case R.id.traffic:
			trafficDetail.setEnabled(isChecked);
			trafficThresholdTab.setEnabled(isChecked);
			if (trafficSetting != null)
				trafficSetting.setEnabled(isChecked);
			break;

		case R.id.wifi:
			wifiDetail.setEnabled(isChecked);
			if (null != wifiSetting) {
				wifiSetting.setEnable(isChecked);
			}
			break;

		case R.id.mobiledata:
			mobileDataDetail.setEnabled(isChecked);
			if (null != mobileDataSetting) {
				mobileDataSetting.setEnable(isChecked);
			}
			break;

		case R.id.bluetooth:
			bluetoothDetail.setEnabled(isChecked);
			if (null != bluetoothSetting) {
				bluetoothSetting.setEnable(isChecked);
			}
			break;

		case R.id.autosync:
			autoSyncDetail.setEnabled(isChecked);
			if (null != autoSyncSetting) {
				autoSyncSetting.setEnable(isChecked);
			}
			break;

		case R.id.brightness:
			brightnessDetail.setEnabled(isChecked);
			brightnessSeekBar.setEnabled(isChecked);
			if (null != brightnessSetting) {
				brightnessSetting.setEnable(isChecked);
			}
			break;

		case R.id.sleepschedule:
			sleepScheduleDetail.setEnabled(isChecked);
			scheduleIntervalTab.setEnabled(isChecked);
			scheduleDurationTab.setEnabled(isChecked);
			if (sleepScheduleSetting != null)
				sleepScheduleSetting.setEnabled(isChecked);
			break;

		case R.id.nightschedule:
			nightScheduleDetail.setEnabled(isChecked);
			// Both night bars and the delay tab follow the check state together with the detail
			// view.
			endTimeSeekBar.setEnabled(isChecked);
			startTimeSeekBar.setEnabled(isChecked);
			nightDelayTab.setEnabled(isChecked);
			if (nightScheduleSetting != null)
				nightScheduleSetting.setEnabled(isChecked);
			break;

		default:
			break;
		}
	}
}
