/*
 * Lists the running apps held by the running-app optimizer that OptimizeActivity published in
 * lastKillItem, refreshing on each state change of that optimizer while the screen is resumed. The
 * clean button kills the killable apps through CleanAsyncTask and adds their count to killedCount,
 * which finish returns to the caller as the kill_app_count extra. Tapping a row opens that app's
 * system settings. The title's right button opens the white list and, on an OK result, calls
 * markKillable(true) on the optimizer.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.optimizer.RunningAppOptimizer;
import com.beldelin.dodo.stats.AppUsage;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.widget.BaseState;
import com.beldelin.dodo.widget.StateListener;
import com.beldelin.log.Logger;
import com.beldelin.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OptimizeAppActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, StateListener,
		TitleButtonListener {
	RunningAppOptimizer runningApps;
	List apps;
	private ListView appList;

	AppListAdapter adapter;
	LayoutInflater inflater;
	Button cleanButton;

	/**
	 * Sum of the killable counts at each clean press; reported only when above zero.
	 */
	private int killedCount;

	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(R.string.running_apps);
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setRightIcon(R.drawable.white_list_normal);
		titleView.setTitleButtonClickListener(this);
	}

	/*
	 * Perform task
	 */
	private void killSelectedApps() {
		// The count is added before CleanAsyncTask runs, so 3 killable apps raise killedCount by
		// 3; with none the screen closes.
		int count = runningApps.countKillable();

		if (count > 0) {
			killedCount += count;
			new CleanAsyncTask(this).execute();
		} else {
			finish();
		}

	}

	final void updateCleanButton() {
		int count = runningApps.countKillable();

		// With 3 killable apps the label is the clean text followed by (3); with none it becomes
		// the back label, matching killSelectedApps closing the screen.
		if (count > 0) {
			cleanButton.setText(String.format("%s(%d)",
					getString(R.string.clean_up_now), count));
			cleanButton.setBackgroundResource(R.drawable.btn_selector);
		} else {
			cleanButton.setText(R.string.back);
			cleanButton.setBackgroundResource(R.drawable.btn_selector);
		}
	}

	@Override
	public void onStateChanged(BaseState state) {
		apps = new ArrayList(runningApps.getApps());
		adapter.notifyDataSetChanged();
		updateCleanButton();
	}

	@Override
	public void onStateReset() {
		// No need to process state reset event
	}

	@Override
	public void finish() {
		// The result must be set before super.finish; with no kills nothing is set and the caller
		// sees RESULT_CANCELED.
		if (killedCount > 0) {
			Intent intent = new Intent();
			intent.putExtra("kill_app_count", killedCount);
			setResult(RESULT_OK, intent);
		}

		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter,R.anim.activity_scale_down_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code used when opening the white list.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			runningApps.markKillable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.optimize_btn:
			killSelectedApps();
			EventLogger.logEvent(true, "button_cleanapp");
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a scanned running-apps item there is no optimizer to show, so the screen closes
		// before any view is set up.
		if (OptimizeActivity.lastKillItem == null) {
			Logger.error("OptimizeAppActivity",
					"Running apps has not scanned!");
			finish();
			return;
		}

		runningApps = (RunningAppOptimizer) OptimizeActivity.lastKillItem
				.getState();
		// A copy, taken again on each state change: the clean task removes the killed apps from
		// the optimizer's list off the UI thread, while the list view may be laying out.
		apps = new ArrayList(runningApps.getApps());

		inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_optimizer_runingapp);

		initTitle();

		cleanButton = (Button) findViewById(R.id.optimize_btn);
		appList = (ListView) findViewById(R.id.list);

		cleanButton.setOnClickListener(this);

		adapter = new AppListAdapter(this);
		appList.setAdapter(adapter);
		appList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against positions outside the copied list.
		if (position < 0 || position >= apps.size()) {
			return;
		}

		AppUsage appinfo = (AppUsage) apps.get(position);
		AppUtils.openAppSettings(this, appinfo.packageName);
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		runningApps.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes from the optimizer first, catching changes made while paused, then listens for
		// further ones.
		onStateChanged(runningApps);
		runningApps.addListener(this);
	}

	@Override
	public void onRightButtonClick(View v) {
		EventLogger.logEvent(true, "submenu_whitelist");
		Intent intent = new Intent(this, WhiteListActivity.class);
		startActivityForResult(intent, 10001);
		overridePendingTransition(R.anim.activity_scale_up_enter,R.anim.activity_scale_up_exit);
	}
}
