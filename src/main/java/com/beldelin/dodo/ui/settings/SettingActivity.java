/*
 * Main settings screen: switch rows read from and write to AppSettings, arrow rows open other
 * settings screens, and button rows add a shortcut or start an update check. onCreate finds the
 * views, loads switch states, sets texts and listeners, then logs the screen visit. All rows and
 * the title bar send clicks to this one activity, and onClick branches on the view id. While
 * resumed the activity is registered with UpgradeManager, whose results come back through
 * onResult, onForcedUpgrade and onOptionalUpgrade. onResume also refreshes the white-list count
 * and the low-battery row, which other screens can change.
 */
package com.beldelin.dodo.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.easy.battery.doctor.R;
import com.beldelin.util.AppUtils;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.ui.BaseActivity;
import com.beldelin.dodo.ui.WhiteListActivity;
import com.beldelin.dodo.ui.dialog.CustomAlertDialog;
import com.beldelin.dodo.ui.view.SettingArrowItem;
import com.beldelin.dodo.ui.view.SettingButtonItem;
import com.beldelin.dodo.ui.view.SettingSwitchItem;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.update.UpgradeListener;
import com.beldelin.dodo.update.UpgradeManager;

import java.util.Set;

public class SettingActivity extends BaseActivity implements OnClickListener,
		UpgradeListener, TitleButtonListener {

	private TitleView titleView;

	private SettingArrowItem whiteListItem;
	private SettingSwitchItem autoKillItem;// 自动清理程序
	private SettingArrowItem batteryLowNotiItem;
	private SettingArrowItem batteryMaintenanceItem;
	private SettingSwitchItem beginChargingSoundItem;
	private SettingSwitchItem finishChargingSoundItem;
	private SettingArrowItem chargingSkillItem;
	private SettingSwitchItem autoStartupItem;
	private SettingSwitchItem showNotificationIconItem;

	private SettingButtonItem addSwitchItem;
	private SettingButtonItem addOnekeyItem;
	/**
	 * Package-private, unlike the other rows; the delayed Runnable in onClick re-enables it.
	 */
	SettingButtonItem checkUpdateItem;

	private SettingArrowItem praiseItem;
	private SettingArrowItem aboutItem;
	private SettingArrowItem feedbackItem;

	/**
	 * Counts only white-listed packages that are still installed, so a list of three names with
	 * one app removed gives 2. It is static and is called in both bindTexts and onResume to fill
	 * the white-list summary.
	 */
	public static int countWhiteList() {
		int count = 0;
		AppManager appManager = AppManager.getInstance();
		for (String packageName : (Set<String>) appManager.getWhiteList()) {
			if (appManager.isPackageInstalled(packageName)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// bindTexts calls updateSwitchIcon on the switch rows, so it runs after loadSwitchStates
		// has set their checked state.
		bindViews();
		loadSwitchStates();
		bindTexts();
		bindListeners();

		EventLogger.logEvent(true, "submenu_setting");
	}

	private void bindViews() {
		titleView = (TitleView) findViewById(R.id.main_setting_title_view);
		whiteListItem = (SettingArrowItem) findViewById(R.id.white_list_setting);
		autoKillItem = (SettingSwitchItem) findViewById(R.id.auto_kill_apps);
		batteryLowNotiItem = (SettingArrowItem) findViewById(R.id.battery_low_noti_setting);
		batteryMaintenanceItem = (SettingArrowItem) findViewById(R.id.battery_maintenance);
		beginChargingSoundItem = (SettingSwitchItem) findViewById(R.id.begin_charging_sound_setting);
		finishChargingSoundItem = (SettingSwitchItem) findViewById(R.id.finish_charging_sound_setting);
		chargingSkillItem = (SettingArrowItem) findViewById(R.id.charging_skill);
		autoStartupItem = (SettingSwitchItem) findViewById(R.id.auto_startup_setting);
		showNotificationIconItem = (SettingSwitchItem) findViewById(R.id.show_notification_icon_setting);
		addSwitchItem = (SettingButtonItem) findViewById(R.id.add_switch);
		addOnekeyItem = (SettingButtonItem) findViewById(R.id.add_onekey);
		checkUpdateItem = (SettingButtonItem) findViewById(R.id.check_update);
		praiseItem = (SettingArrowItem) findViewById(R.id.praise);
		aboutItem = (SettingArrowItem) findViewById(R.id.about);
		feedbackItem = (SettingArrowItem) findViewById(R.id.feedback);
	}

	private void loadSwitchStates() {
		autoKillItem.setChecked(AppSettings.isOptimizeScreenLockClean());
		// The low-battery row is an arrow row that opens LowBatteryRemindActivity, yet it is given
		// the same saved switch flag that screen edits.
		batteryLowNotiItem.setChecked(AppSettings.isLowBatterySwitch());
		beginChargingSoundItem.setChecked(AppSettings.isBeginChargingSound());
		finishChargingSoundItem.setChecked(AppSettings.isFinishChargingSound());

		autoStartupItem.setChecked(AppSettings.isAutoStartup());
		showNotificationIconItem.setChecked(AppSettings
				.isShowNotificationIcon());
	}

	private void bindTexts() {
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitle(getString(R.string.soft_setting));

		whiteListItem.setTitleName(getString(R.string.setting_white_list_seting_init));
		// The summary string is formatted with the installed white-list count; onResume recomputes
		// it after the user returns from WhiteListActivity.
		whiteListItem.setTitleSummary(getString(
				R.string.setting_white_list_seting_init_sum, countWhiteList()));

		autoKillItem.setSwitchTitleName(getString(R.string.optimize_item_screen_lock_clean));
		autoKillItem.setSwitchSummary(getString(R.string.optimize_item_screen_lock_clean_tip));
		autoKillItem.updateSwitchIcon();

		batteryLowNotiItem.setTitleName(getString(R.string.preferences_lowpower_notice_title));
		batteryLowNotiItem.refreshValue();

		batteryMaintenanceItem.setTitleName(getString(R.string.battery_maintenance));

		beginChargingSoundItem.setSwitchTitleName(getString(R.string.charging_notification_title));
		beginChargingSoundItem.updateSwitchIcon();
		finishChargingSoundItem.setSwitchTitleName(getString(R.string.changing_done_notification_title));
		finishChargingSoundItem.setSwitchSummary(getString(R.string.changing_done_notification_desc));
		finishChargingSoundItem.updateSwitchIcon();
		
		chargingSkillItem.setTitleName(getString(R.string.setting_charg_init));

		autoStartupItem.setSwitchTitleName(getString(R.string.preferences_auto_startup_title));
		autoStartupItem.updateSwitchIcon();

		showNotificationIconItem
				.setSwitchTitleName(getString(R.string.notificationbar_show_battery_icon_title));
		showNotificationIconItem.updateSwitchIcon();

		addSwitchItem.setButtonName(getString(R.string.preferences_create_shortcut));
		addSwitchItem.setButtonValue(getString(R.string.btn_add));
		
		addOnekeyItem.setButtonName(getString(R.string.preferences_create_onekey));
		addOnekeyItem.setButtonValue(getString(R.string.btn_add));

		// The version name is prefixed with "V" and passed as the format argument, so a version
		// name of 2.1 is shown as V2.1.
		checkUpdateItem.setButtonName(getString(
				R.string.preferences_check_update, "V"
						+ AppUtils.getAppVersionName(this)));
		checkUpdateItem.setButtonValue(getString(R.string.tools_check_update));

		praiseItem.setTitleName(getString(R.string.preferences_praise));
		aboutItem.setTitleName(getString(R.string.about));
		feedbackItem.setTitleName(getString(R.string.tools_feedback));
	}

	private void bindListeners() {
		titleView.setTitleButtonClickListener(this);
		whiteListItem.setOnClickListener(this);
		autoKillItem.setOnClickListener(this);
		batteryLowNotiItem.setOnClickListener(this);
		batteryMaintenanceItem.setOnClickListener(this);
		beginChargingSoundItem.setOnClickListener(this);
		finishChargingSoundItem.setOnClickListener(this);
		chargingSkillItem.setOnClickListener(this);
		
		autoStartupItem.setOnClickListener(this);
		showNotificationIconItem.setOnClickListener(this);

		addSwitchItem.setOnClickListener(this);
		addOnekeyItem.setOnClickListener(this);
		checkUpdateItem.setOnClickListener(this);
		praiseItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
	}

	@Override
	public void onResult(int type) {

		// Maps the result code: 0 shows the network-failure toast, 1 shows a dialog saying the app
		// is current, and 2 shows the server-busy toast; any other code is ignored.
		switch (type) {
		case 0:
			Toast.makeText(getApplicationContext(),
					R.string.setting_network_failure, Toast.LENGTH_SHORT)
					.show();
			/** 网络访问失败 */
			break;
		case 1:
			/** 已是最新版本 */
			CustomAlertDialog aboutDialog = new CustomAlertDialog(this);
			aboutDialog.setTitle(R.string.app_name);
			aboutDialog.setMessage(getString(R.string.setting_version));
			aboutDialog.setCancelable(true);
			aboutDialog.setRightButton(R.string.setting_version_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			aboutDialog.show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					R.string.setting_server_busy, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onForcedUpgrade(final String url, String instructions) {
		// Skipped when the activity is already finishing, so no dialog is attached to a closing
		// window.
		if (!isFinishing()) {
			/** 强制升级 */
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(instructions);
			dialog.setCancelable(true);
			// Declining a forced upgrade dismisses the dialog and also closes this settings
			// screen. The update button opens the link, preferring the market app, and leaves the
			// dialog showing.
			dialog.setLeftButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			dialog.setRightButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.openUrlPreferMarket(SettingActivity.this, url);
						}
					});
			dialog.show();
		}

	}

	@Override
	public void onOptionalUpgrade(final String url, String instructions) {
		// Uses the same guard as the forced case, but cancel only dismisses, and update dismisses
		// after opening the link.
		if (!isFinishing()) {
			CustomAlertDialog aboutDialog = new CustomAlertDialog(this);
			aboutDialog.setTitle(R.string.app_name);
			aboutDialog.setMessage(instructions);
			aboutDialog.setCancelable(true);
			aboutDialog.setLeftButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			aboutDialog.setRightButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.openUrlPreferMarket(SettingActivity.this, url);
							dialog.dismiss();
						}
					});
			aboutDialog.show();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish plays the scale-down transition, which pairs with the scale-up used when
		// sub-screens are opened from here.
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	@Override
	public void onLeftButtonClick(View view) {
		finish();
	}

	@Override
	public void onRightButtonClick(View view) {

	}

	@Override
	public void onClick(View v) {
		// Only the about and feedback branches assign this.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.white_list_setting:
			startActivity(new Intent(this, WhiteListActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.auto_kill_apps:
			// Each switch branch toggles the row first and then saves isChecked, so the stored
			// value follows what is shown.
			autoKillItem.toggle();
			AppSettings.setOptimizeScreenLockClean(autoKillItem.isChecked());
			break;
		case R.id.battery_low_noti_setting:
			// Opens the reminder screen; onResume reads its saved changes back into the
			// low-battery row.
			startActivity(new Intent(getBaseContext(),
					LowBatteryRemindActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.battery_maintenance:
			startActivity(new Intent(getBaseContext(),
					BatteryMaintenanActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.begin_charging_sound_setting:
			beginChargingSoundItem.toggle();
			AppSettings.setBeginChargingSound(beginChargingSoundItem.isChecked());
			break;
		case R.id.finish_charging_sound_setting:
			finishChargingSoundItem.toggle();
			AppSettings.setFinishChargingSound(finishChargingSoundItem.isChecked());
			break;
		case R.id.charging_skill:
			startActivity(new Intent(getBaseContext(),
					ChargingSkillActivity.class));
			break;
		case R.id.auto_startup_setting:
			autoStartupItem.toggle();
			AppSettings.setAutoStartup(autoStartupItem.isChecked());
			break;
		case R.id.show_notification_icon_setting:
			showNotificationIconItem.toggle();
			AppSettings.setShowNotificationIcon(showNotificationIconItem.isChecked());
			break;
		case R.id.add_onekey:
			ShortcutUtils.addShortcut(this,getString(R.string.optimize_now));
			break;
		case R.id.check_update:
			// Disabled before the check starts, so taps in the next 800 ms cannot start another
			// check. The result arrives through the UpgradeListener callbacks while this activity
			// is registered.
			checkUpdateItem.setClickable(false);
			UpgradeManager.getInstance().checkUpgrade();
			// re-enable the button after a short delay
			DisplayUtils.runDelayed(new Runnable() {
				@Override
				public void run() {
					checkUpdateItem.setClickable(true);
				}
			}, 800L);
			break;
		case R.id.praise:
			// Opens the market listing for this app's own package name.
			AppUtils.openMarket(this,getPackageName());
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.about:
			intent = new Intent(getBaseContext(), AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.feedback:
			intent = new Intent(getBaseContext(), FeedBackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so UpgradeManager holds this activity as a listener
		// only between onResume and onPause.
		UpgradeManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpgradeManager.getInstance().addListener(this);
		whiteListItem.setTitleSummary(getString(
				R.string.setting_white_list_seting_init_sum, countWhiteList()));
		// Re-read here because LowBatteryRemindActivity may have changed the flag while this
		// screen was paused.
		batteryLowNotiItem.setChecked(AppSettings.isLowBatterySwitch());
		batteryLowNotiItem.refreshValue();
	}
}
