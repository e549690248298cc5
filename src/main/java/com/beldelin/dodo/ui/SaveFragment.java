/*
 * Shows the battery screen: a header with a battery gauge, level text and estimated remaining
 * time, plus a sliding drawer holding toggle controls and a list of battery details. onCreateView
 * builds the drawer, and onActivityCreated wires the views and creates the SaveController.
 * onResume and onPause add and remove the battery and level listeners. Each battery status redraws
 * level and time only when the percent changes, but rebuilds the detail list every time; toggle
 * level changes recompute the time from the last level.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.NotificationHelper;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.theme.ThemeManager;
import com.beldelin.dodo.ui.toggle.BaseToggle;
import com.beldelin.dodo.ui.toggle.LevelListener;
import com.beldelin.dodo.ui.toggle.SaveController;
import com.beldelin.dodo.ui.view.BatteryView;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.SlidingDrawer;

public class SaveFragment extends AnimatedFragment implements View.OnClickListener,
		BatteryListener, LevelListener {

	private static final String TAG = "SaveFragment";

	private MenuDrawer menuDrawer;
	private ViewGroup drawerContent;
	ImageView toggleArrow;

	private BatteryView batteryView;
	private TextView tipsView;
	private TextView levelView;
	private ListView infoList;

	private SaveController presenter;
	/**
	 * Percent of the last status drawn. It is set to -1 in onResume so the first status after
	 * resume redraws the header for any percent 0..100, and onLevelChanged reuses it.
	 */
	private int lastLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Logger.debug(TAG, "#onCreateView()");
		View view = inflater.inflate(R.layout.main_fragment_save, container,
				false);

		LinearLayout bottomContainer = (LinearLayout) view
				.findViewById(R.id.bottom_container);

		// This local drawer shadows the field. The id set below is how setupMenuDrawer finds it
		// again from onActivityCreated, and the themed context applies the drawer style.
		MenuDrawer menuDrawer = new SlidingDrawer(new ContextThemeWrapper(getActivity(),
				R.style.SaveMenuDrawer));
		menuDrawer.setId(R.id.menu_drawer);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);

		{// initialize contents layout
			menuDrawer.setContentView(R.layout.main_fragment_save_content);
		}

		{// initialize menu layout
			menuDrawer.setMenuView(R.layout.toggle_layout_bottom);
		}

		menuDrawer.setOffsetMenuEnabled(false);

		// The drawer fills the bottom container. Its content layout is where setupHeader later
		// finds the toggle arrow, the detail list and the handle.
		bottomContainer.addView(menuDrawer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return view;
	}

	@Override
	public void showProgress() {
		// While progress shows, every control the presenter manages is disabled and the
		// notification is refreshed; hideProgress re-enables them.
		presenter.setEnabledAll(false);
		NotificationHelper.getInstance().refresh();
	}

	@Override
	public void onBatteryChanged(BatteryStatus status) {

		// Level and time redraw only on a percent change. The detail list and notification refresh
		// on every status, since the list also shows health, temperature and voltage.
		if (lastLevel != status.percent) {
			updateBatteryLevel(status);
			updateTimeText(status.percent, true);
			lastLevel = status.percent;
		}
		updateInfoList(status);
		NotificationHelper.getInstance().refresh();
	}

	@Override
	public void onLevelChanged(BaseToggle e) {
		// A toggle change alters the estimate without any new battery status, so the time is
		// recomputed from lastLevel.
		updateTimeText(lastLevel, true);
	}

	@Override
	public boolean isLevelOnly() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View contentView = getView();

		{// initialize title
			setupTitle(contentView);
		}

		{// initialize menu drawer
			// setupMenuDrawer must run before setupHeader, which reads drawerContent set there;
			// both need the drawer added in onCreateView.
			setupMenuDrawer(contentView);
		}

		{// initialize header views
			setupHeader(contentView);
		}

		// The presenter takes the root view, so it is built after the views exist. onResume,
		// onPause and the progress callbacks dereference it.
		presenter = new SaveController(contentView);
		presenter.setTypeAll(1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view references lets the destroyed view tree be collected while the
		// fragment itself lives on.
		menuDrawer = null;
		drawerContent = null;
		toggleArrow = null;

		// header
		batteryView = null;
		tipsView = null;
		levelView = null;
		infoList = null;

		presenter = null;
	}

	@Override
	public void onResume() {

		// Pending records are uploaded on every resume, before super.onResume.
		TestOperRecordDataManager.uploadPendingRecords(getActivity());

		super.onResume();
		Logger.debug(TAG, "#onResume()");
		lastLevel = -1;

		// Paired with the unregister in onPause(); the level listener is likewise added here and
		// removed there.
		DeviceMonitor.getInstance().registerBatteryListener(this);

		// Toggles are refreshed before their own registration, and only then is this fragment
		// added as their level listener.
		presenter.refreshAll();
		presenter.registerAll();

		presenter.addListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		DeviceMonitor.getInstance().unregisterBatteryListener(this);

		presenter.unregisterAll();
		presenter.removeListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves the tips text, battery gauge, optimize button and drawer handle, all
		// set in setupHeader. The gauge only logs an event.
		switch (v.getId()) {
		case R.id.header_battery_tips:
			openBatteryAvailable();
			break;
		case R.id.battery_view:
			EventLogger.logEvent(false, "button_battery");
			break;
		case R.id.header_battery_btn: {
			Intent intent = new Intent(getActivity(), OptimizeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
			break;
		}
		case R.id.toggle_handle:
			menuDrawer.toggleMenu();
			break;
		}
	}

	private static final String KEY_ICON = "icon";
	private static final String KEY_TITLE = "title";
	private static final String KEY_RESULT = "result";

	private void openBatteryAvailable() {
		Intent intent = new Intent(getActivity(), BatteryAvailableActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_scale_up_enter,
				R.anim.activity_scale_up_exit);
	}

	@Override
	public void hideProgress() {
		presenter.setEnabledAll(true);
	}

	private void updateTimeText(int level, boolean charging) {
		// The estimate is rounded up to whole minutes before splitting: 125.3 gives ceil 126, so
		// hour 2 and minute 6. The second argument is true at both call sites.
		float remainMinutes = BatteryRecord.getRemainingJuice(level, charging);
		int hour = (int) (Math.ceil(remainMinutes) / 60);
		int min = (int) (Math.ceil(remainMinutes) % 60);
		SpannableString hourFixStr, minFixStr;

		// Only the first character of each unit string is shrunk to half size and recolored; any
		// further characters keep the default style.
		hourFixStr = new SpannableString(getString(R.string.short_hour));
		hourFixStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
		hourFixStr.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);

		// The text reads hour, hour unit, a space, minutes, minute unit, e.g. 2, unit, 6, unit.
		CharSequence chs = TextUtils.concat("", hour + "", hourFixStr);

		minFixStr = new SpannableString(getString(R.string.short_min));
		minFixStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
		minFixStr.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);
		chs = TextUtils.concat(chs, " ", min + "", minFixStr);

		tipsView.setText(chs);
	}

	private void setupTitle(View contentView) {
		TitleView titleView = (TitleView) contentView
				.findViewById(R.id.title_view);
		titleView.setTitle(R.string.app_name);
		titleView.setRightIcon(R.drawable.ic_settings);
		titleView.setTitleButtonClickListener(new SaveFragmentTitleListener(
				this));
	}

	/**
	 * Makes the list exactly as tall as its rows so it does not scroll on its own. Each row is
	 * built fresh and measured with unspecified (0) specs, and the heights are summed.
	 */
	private void setListHeightToContent(ListView infoList) {
		ListAdapter adapter;
		if ((adapter = infoList.getAdapter()) == null) {
			return;
		}
		int totalHeight = 0;
		int adaptCount = adapter.getCount();
		for (int i = 0; i < adaptCount; i++) {

			View listItem = adapter.getView(i, null, infoList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams par = infoList.getLayoutParams();
		// Dividers only sit between rows, hence count - 1: five 48px rows with 1px dividers give
		// 240 + 4 = 244.
		par.height = totalHeight + infoList.getDividerHeight()
				* (adapter.getCount() - 1);
		infoList.setLayoutParams(par);
		return;
	}

	private void setupMenuDrawer(View contentView) {
		// The field is filled here from the drawer created in onCreateView, found by the id given
		// there.
		menuDrawer = (MenuDrawer) contentView.findViewById(R.id.menu_drawer);

		menuDrawer
				.setOnDrawerStateChangeListener(new SaveFragmentDrawerListener(
						this));

		drawerContent = (ViewGroup) menuDrawer
				.findViewById(R.id.drawer_content);
	}

	private void updateBatteryLevel(BatteryStatus status) {
		batteryView.setProgress(status.percent);
		SpannableString percentStr = new SpannableString("%");
		percentStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);

		// The percent sign is always half size. At 100 the three digits are also shrunk to 0.8,
		// while e.g. 57 shows full-size digits.
		if (status.percent == 100) {

			SpannableString temp = new SpannableString("100");
			temp.setSpan(new RelativeSizeSpan(0.8f), 0, 3, 0);
			levelView.setText(TextUtils.concat(temp, percentStr));
		} else {
			levelView.setText(TextUtils.concat(status.percent + "", percentStr));
		}
	}

	private void setupHeader(View contentView) {
		LinearLayout headerPanel = (LinearLayout) contentView
				.findViewById(R.id.header_battery_layout);

		headerPanel
				.setBackgroundResource(R.drawable.theme_deep_color);

		headerPanel.findViewById(R.id.header_battery_btn)
				.setOnClickListener(this);

		batteryView = (BatteryView) headerPanel
				.findViewById(R.id.battery_view);
		batteryView.setBatteryFrame(getResources().getDrawable(
				R.drawable.battery_frame_save));

		tipsView = (TextView) headerPanel
				.findViewById(R.id.header_battery_tips);

		tipsView.setOnClickListener(this);

		levelView = (TextView) headerPanel
				.findViewById(R.id.battery_level);

		ThemeManager.getInstance().applyFont(levelView, "Gotham-Medium.ttf");

		// These views live in the drawer's content layout, not the header, so they are found
		// through drawerContent.
		toggleArrow = (ImageView) drawerContent
				.findViewById(R.id.toggle_arrow);

		infoList = (ListView) drawerContent
				.findViewById(R.id.battery_info_list);

		View handle = drawerContent
				.findViewById(R.id.toggle_handle);

		handle.setOnClickListener(this);

		batteryView.setOnClickListener(this);
	}

	private void updateInfoList(BatteryStatus status) {
		// A new adapter is built on each battery status, and the list height is recomputed because
		// the row contents may change.
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				buildInfoItems(status), R.layout.battery_info_item,
				new String[] { KEY_ICON, KEY_TITLE, KEY_RESULT }, new int[] {
						R.id.icon, R.id.title, R.id.result });
		infoList.setAdapter(simpleAdapter);
		setListHeightToContent(infoList);
	}

	private List buildInfoItems(BatteryStatus status) {
		int[] imgs = { R.drawable.ic_health, R.drawable.ic_power,
				R.drawable.ic_current_power, R.drawable.ic_temperature,
				R.drawable.ic_voltage };

		int[] texts = { R.string.battery_info_health,
				R.string.battery_info_capacity, R.string.battery_info_level,
				R.string.battery_info_temperature, R.string.battery_info_voltage };

		// getCapacity is called with the activity before loadCapacity reads the stored value.
		BatteryRecord.getCapacity(getActivity());
		int powerCapacity = BatteryRecord.loadCapacity();

		CharSequence[] result = new CharSequence[imgs.length];

		result[0] = healthText(status);
		// With a known capacity, both rows show mAh: 3000 at 57% gives 3000 and (int)(3000 * 57 *
		// 0.01) = 1710. Otherwise they fall back to 100% and the raw percent.
		if (powerCapacity > 0) {
			String unit = "mAh";
			result[1] = String.format("%d%s", powerCapacity, unit);
			result[2] = String.format("%d%s", (int) (powerCapacity
					* status.percent * 0.01f), unit);
		} else {
			result[1] = "100%";
			result[2] = status.percent + "%";
		}

		// Temperature is scaled as tenths of a degree (312 gives 31.2°C), and voltage as
		// millivolts (4123 gives 4.1V).
		result[3] = String.format("%.1f%s", 0.1f * status.temperature, "°C");

		result[4] = String.format("%.1f%s", 0.001f * status.voltage, "V");

		// The three arrays are parallel by index. Each map uses the keys that updateInfoList binds
		// to icon, title and result.
		List list = new ArrayList(imgs.length);
		for (int i = 0; i < imgs.length; ++i) {
			Map item = new HashMap(3);
			item.put(KEY_ICON, imgs[i]);
			item.put(KEY_TITLE, getText(texts[i]));
			item.put(KEY_RESULT, result[i]);
			list.add(item);
		}

		return list;
	}

	private CharSequence healthText(BatteryStatus status) {
		// Any health value outside the five listed cases keeps the unknown text.
		int textId = R.string.battery_health_unknown;
		switch (status.health) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			textId = R.string.battery_health_good;
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			textId = R.string.battery_health_cold;
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			textId = R.string.battery_health_dead;
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			textId = R.string.battery_health_overheat;
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			textId = R.string.battery_health_over_voltage;
			break;
		default:
			break;
		}
		return getText(textId);
	}

}
