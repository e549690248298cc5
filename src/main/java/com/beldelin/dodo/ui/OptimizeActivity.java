/*
 * Runs the battery-saving screen: it lists six optimization items, shows the battery level and the
 * estimated time gained, and applies the items one after another. Slow work is posted to a private
 * HandlerThread as ScanRunnable and CleanTaskRunnable, and results arrive as messages on
 * uiHandler, which is also handed to every item. The state field starts at READY and becomes
 * SCANNED when the scan ends. updateButton then turns it into SELECTED or FINISHED, the button
 * press moves it to OPTIMIZING, and it becomes FINISHED once completion is reported. The
 * running-apps item is published in a static field for the app list screen, which returns a kill
 * count through onActivityResult.
 */
package com.beldelin.dodo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.NotificationHelper;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.optimize.items.BluetoothItem;
import com.beldelin.dodo.optimize.items.BrightnessItem;
import com.beldelin.dodo.optimize.items.DataItem;
import com.beldelin.dodo.optimize.items.RunningAppsItem;
import com.beldelin.dodo.optimize.items.TimeoutItem;
import com.beldelin.dodo.optimize.items.WifiItem;
import com.beldelin.dodo.optimizer.BluetoothOptimizer;
import com.beldelin.dodo.optimizer.BrightnessOptimizer;
import com.beldelin.dodo.optimizer.DataOptimizer;
import com.beldelin.dodo.optimizer.RunningAppOptimizer;
import com.beldelin.dodo.optimizer.TimeoutOptimizer;
import com.beldelin.dodo.optimizer.WifiOptimizer;
import com.beldelin.dodo.ui.theme.ThemeManager;
import com.beldelin.dodo.ui.view.BatteryView;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.widget.BaseWidget;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OptimizeActivity extends BaseActivity implements
		View.OnClickListener, BatteryListener, TitleButtonListener {
	
	/**
	 * Running-apps item from the latest addItem call; OptimizeAppActivity reads it to reach the
	 * running-app optimizer and closes itself when it is null. Being static it outlives this
	 * activity until onDestroy clears it.
	 */
	public static RunningAppsItem lastKillItem = null;
	
	/**
	 * Message codes handled by uiHandler; the ones without private are package-visible.
	 */
	static final int MSG_ADD_ITEM = 1003;
	private static final int MSG_UPDATE_STATE = 1;
	static final int MSG_SCAN_FINISHED = 1002;

	private TitleView titleView;
	private BatteryView batteryView;
	private TextView levelText;
	private Button actionButton;
	private TextView titleText, tipsText;

	private LinearLayout contentLayout;
	private LayoutInflater inflater;

	/**
	 * Every item built in buildItems; it is only reachable through allItemIterator.
	 */
	private List allItems = new ArrayList();
	/**
	 * Items received through MSG_ADD_ITEM, in arrival order; this list, not allItems, is what the
	 * views, savings sums, locking and pending queue work on.
	 */
	private List selectedItems = new ArrayList();
	private HandlerThread workerThread;
	/**
	 * Handler of workerThread; it is null before startWorkerThread and after stopWorkerThread, and
	 * serves as the flag for whether the thread exists.
	 */
	Handler workerHandler;
	/**
	 * Holds one of the STATE_ constants below.
	 */
	private int state;
	/**
	 * Last battery percent drawn; onResume sets it to -1 so the next reading is not skipped as
	 * unchanged.
	 */
	int lastLevel;
	/**
	 * Saved time in the minute unit showSavedTime expects, added to by MSG_ADD_SAVED_ENERGY,
	 * finished widgets and the app list result.
	 */
	float totalSaved;

	/**
	 * 优化完毕
	 */
	static final int MSG_OPTIMIZE_FINISHED = 2001;

	/**
	 * 小部件处理完毕
	 */
	private static final int MSG_OPTIMIZE_WIDGET_DONE = 2;

	/**
	 * 累计节省的电量
	 */
	static final int MSG_ADD_SAVED_ENERGY = 2002;

	/**
	 * Screen states; the code only compares them for equality, never by order.
	 */
	private static final int STATE_READY = 0;
	private static final int STATE_SCANNED = 1;
	private static final int STATE_SELECTED = 2;
	private static final int STATE_OPTIMIZING = 3;
	private static final int STATE_FINISHED = 4;

	/**
	 * 待选中清理的小部件
	 */
	Queue pendingQueue;
	/**
	 * Created with the no-argument constructor during field setup, so it is bound to the looper of
	 * the thread building the activity, and every case below runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATE:
				OptimizeActivity.this.refreshState(msg.arg1);
				break;
			case MSG_ADD_SAVED_ENERGY:
				// The payload must be a Float; it is unboxed and added to the running total.
				totalSaved += (Float) msg.obj;
				break;
			case MSG_ADD_ITEM:
				addItem((BaseWidget) msg.obj);
				break;
			case MSG_SCAN_FINISHED:
				onScanFinished();
				break;
			case MSG_OPTIMIZE_FINISHED:
				onOptimizeFinished();
				break;

			case MSG_OPTIMIZE_WIDGET_DONE:
				// Savings are only counted when arg1 is 10; any other value just moves on to the
				// next step.
				if (msg.arg1 == 10) {
					accumulateSavings((BaseWidget) msg.obj);
				}

				// Each finished widget posts another CleanTaskRunnable to the worker thread,
				// chaining the clean steps.
				OptimizeActivity.this.workerHandler
						.post(new CleanTaskRunnable(OptimizeActivity.this));

				// Shows the running total rather than an estimate, since refreshSavings does
				// nothing while optimizing.
				showSavedTime(lastLevel, false, totalSaved);
				break;
			}
		}

	};

	/**
	 * Does nothing while scanning or optimizing; with action 1 it first rebuilds the item views,
	 * which may move the state to SELECTED, and then redraws the button.
	 */
	private void refreshState(int action) {
		if (state == STATE_OPTIMIZING || state == STATE_READY) {
			return;
		}

		if (action == 1) {
			rebuildItemViews();
		}

		updateButton();
	}

	/**
	 * Skipped while optimizing, when the display shows totalSaved instead of an estimate.
	 */
	private void refreshSavings(int level, boolean immediate) {
		if (state != STATE_OPTIMIZING) {
			float value = computeSavings(level, immediate);
			showSavedTime(level, immediate, value);
		}
	}

	/**
	 * Formats a minute count as hours and minutes, each followed by a small grey unit suffix; for
	 * 135 the hours are 135 / 60 = 2 and the minutes 135 % 60 = 15, giving 2, hour suffix, a
	 * space, 15, minute suffix. The int casts drop fractions.
	 */
	final void showSavedTime(int level, boolean immediate, float value) {
		float minutes = value % 60;
		// 时
		CharSequence textShort = getText(R.string.short_hour);
		SpannableString span = new SpannableString(textShort);
		// Only the first character of the suffix is styled, at half size and in grey.
		span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
		span.setSpan(new ForegroundColorSpan(0xFF5D5D5D), 0, 1, 0);

		CharSequence tips = TextUtils.concat("",
				new StringBuilder(String.valueOf((int) (value / 60))).toString(), span);

		// 分
		CharSequence textShort1 = getText(R.string.short_min);
		SpannableString span2 = new SpannableString(textShort1);
		span2.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
		span2.setSpan(new ForegroundColorSpan(0xFF5D5D5D), 0, 1, 0);

		CharSequence tips2 = TextUtils.concat(tips, " ",
				new StringBuilder(String.valueOf((int) minutes)).toString(),
				span2);
		tipsText.setText(tips2);
	}

	private void updateLevel(BatteryStatus bs, boolean immediate) {
		int level = bs.percent;
		refreshSavings(level, immediate);
	}

	/**
	 * Calls setLocked with the flag on every selected item; startOptimize passes true,
	 * onScanFinished false.
	 */
	private void setAllSelected(boolean selected) {
		for (Iterator it = optimizeItemIterator(); it.hasNext();) {
			BaseWidget widget = (BaseWidget) it.next();
			widget.setLocked(selected);
		}
	}

	
	/**
	 * Sums computeValue at the given level over selected items that are active and have a view;
	 * returns 0 when none qualify.
	 */
	private float computeSavings(int level, boolean immediate) {
		float sum = 0;

		for (Iterator it = optimizeItemIterator(); it.hasNext();) {
			BaseWidget item = (BaseWidget) it.next();
			if (!item.isStateActive() || !item.hasView()) {
				continue;
			}

			float value = item.computeValue(level, immediate);
			sum += value;
		}

		return sum;
	}

	/**
	 * Updates the gauge and writes the percent with a half-size percent sign; only a full 100 is
	 * also shrunk, to 0.8 size.
	 */
	private void showLevel(BatteryStatus bs) {
		batteryView.setProgress(bs.percent);

		SpannableString span = new SpannableString("%");
		span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);

		if (bs.percent == 100) {
			SpannableString span1 = new SpannableString("100");
			span1.setSpan(new RelativeSizeSpan(0.8f), 0, "100".length(), 0);
			levelText.setText(TextUtils.concat(span1, span));
		} else {
			levelText.setText(TextUtils.concat(bs.percent + "", span));
		}
	}

	/**
	 * Appends an item's view, preceded by a divider for every item after the first, so children
	 * alternate view, divider, view; an item neither active nor holding a view is skipped.
	 */
	private void addItemView(BaseWidget item) {
		if (!item.isStateActive() && !item.hasView()) {
			return;
		}

		View view = item.createView(inflater, contentLayout);

		int count = contentLayout.getChildCount();
		// The first child gets the single-item background and keeps it even when more items
		// follow.
		if (count == 0) {
			view.setBackgroundResource(R.drawable.optimize_item_single_selector);
		} else {
			contentLayout.addView(inflater.inflate(
					R.layout.optimize_item_divider, contentLayout, false));

			// count includes dividers, so (count - 1) / 2 is the index of the previous item:
			// counts 1, 3, 5 give 0, 1, 2 and the new views get odd, oven, odd.
			if ((((count - 1) / 2) % 2) == 0) {
				view.setBackgroundResource(R.drawable.optimize_item_odd_selector);
			} else {
				view.setBackgroundResource(R.drawable.optimize_item_oven_selector);
			}
		}

		contentLayout.addView(view);
	}

	/**
	 * Adds a finished widget's value at the last drawn level; null is ignored.
	 */
	final void accumulateSavings(BaseWidget item) {
		if (item == null) {
			return;
		}

		float value = item.computeValue(lastLevel, false);
		totalSaved += value;
	}

	/**
	 * Needs setContentView to have run, since every view is looked up by id; the button starts
	 * disabled with the scanning label until updateButton changes it.
	 */
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.optimize_save_power));
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitleButtonClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.header_battery_layout);

		layout.setBackgroundResource(R.drawable.theme_deep_color);
		batteryView = (BatteryView) layout.findViewById(R.id.battery_view);
		levelText = (TextView) layout.findViewById(R.id.battery_level);
		batteryView.setBatteryFrame(getResources().getDrawable(
				R.drawable.battery_frame_save));
		titleText = (TextView) layout.findViewById(R.id.header_battery_title);
		tipsText = (TextView) layout.findViewById(R.id.header_battery_tips);
		titleText.setText(R.string.save);
		ThemeManager.getInstance().applyFont(levelText,
				"Gotham-Medium.ttf");

		actionButton = (Button) findViewById(R.id.header_battery_btn);
		actionButton.setBackgroundResource(R.drawable.btn_disable);
		actionButton.setText(R.string.scaning);
		actionButton.setEnabled(false);
		actionButton.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(R.id.optimize_content);
	}

	/**
	 * State becomes SELECTED when any item is active, except while scanning or optimizing;
	 * otherwise it is left as it was.
	 */
	private void rebuildItemViews() {
		// Clearing all children also resets the divider count that addItemView uses to pick
		// backgrounds.
		contentLayout.removeAllViews();

		for (int n = 0; n < selectedItems.size(); n++) {
			BaseWidget w = (BaseWidget) selectedItems.get(n);
			if (w.isStateActive() && state != STATE_OPTIMIZING && state != STATE_READY) {
				state = STATE_SELECTED;
			}

			addItemView(w);
		}
	}

	/**
	 * READY keeps refreshState inactive and the button in its scanning look until onScanFinished.
	 */
	private void startScan() {
		state = STATE_READY;
		workerHandler.post(new ScanRunnable(this));
	}

	private void deselectAll() {
		setAllSelected(false);
	}

	private void selectAll() {
		setAllSelected(true);
	}

	/**
	 * Sets the button and header for the current state, and outside READY and OPTIMIZING it also
	 * changes the state: SELECTED with an estimate when some item can still be applied, otherwise
	 * FINISHED with the running total, so SCANNED never lasts past this call.
	 */
	private void updateButton() {
		if (state == STATE_OPTIMIZING) {
			actionButton.setBackgroundResource(R.drawable.btn_disable);
			actionButton.setText(R.string.optimizing);
			actionButton.setEnabled(false);
			titleText.setText(R.string.save);
		} else if (state == STATE_READY) {
			actionButton.setBackgroundResource(R.drawable.btn_disable);
			actionButton.setEnabled(false);
			actionButton.setText(R.string.scaning);
			titleText.setText(R.string.save_expect);
		} else {
			if (hasPendingItems()) {
				actionButton.setBackgroundResource(R.drawable.btn_selector);
				actionButton.setText(R.string.optimize_now);
				actionButton.setEnabled(true);
				state = STATE_SELECTED;
				refreshSavings(lastLevel, false);

			} else {
				actionButton.setBackgroundResource(R.drawable.btn_selector);
				actionButton.setText(R.string.complete);
				actionButton.setEnabled(true);
				state = STATE_FINISHED;

				showSavedTime(lastLevel, false, totalSaved);
			}
		}

		// The header is set again from the state as it stands now, after the branch above may have
		// changed it.
		if (state == STATE_SCANNED || state == STATE_READY
				|| state == STATE_SELECTED) {
			titleText.setText(R.string.save_expect);
		} else if (state == STATE_OPTIMIZING || state == STATE_FINISHED) {
			titleText.setText(R.string.save);
		}
	}

	/**
	 * True at the first selected item that is active, available and has a view; false for an empty
	 * list.
	 */
	private boolean hasPendingItems() {
		boolean result = false;

		for (Iterator it = optimizeItemIterator(); it.hasNext();) {
			BaseWidget item = (BaseWidget) it.next();
			if (item.isStateActive() && item.isAvailable() && item.hasView()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Creates the thread only once, with workerHandler as the guard.
	 */
	private void startWorkerThread() {
		if (workerHandler == null) {
			workerThread = new HandlerThread("optimizer-async-thread");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		}
	}

	private void stopWorkerThread() {
		if (workerHandler != null) {
			try {
				// quit stops the looper and drops work not yet started; the fields are cleared in
				// finally so a later start builds a fresh thread.
				workerThread.quit();
				workerThread.interrupt();
			} catch (Exception e) {
				Logger.errorWithTrace("OptimizeActivity",
						"terminateWorkerHandler", e);
			} finally {
				workerThread = null;
				workerHandler = null;
			}
		}
	}

	/**
	 * Creates the six items, each paired with its own new optimizer and given uiHandler to report
	 * through.
	 */
	private void buildItems() {
		allItems.add(new RunningAppsItem(this, new RunningAppOptimizer(),
				uiHandler));
		allItems.add(new WifiItem(this, new WifiOptimizer(), uiHandler));
		allItems.add(new DataItem(this, new DataOptimizer(), uiHandler));
		allItems.add(new BrightnessItem(this, new BrightnessOptimizer(),
				uiHandler));
		allItems.add(new TimeoutItem(this, new TimeoutOptimizer(), uiHandler));
		allItems.add(new BluetoothItem(this, new BluetoothOptimizer(),
				uiHandler));
	}

	/**
	 * OPTIMIZING is set before updateButton so it draws the disabled optimizing look instead of
	 * recomputing the state; then all items are locked, available ones queued, and the first clean
	 * step posted.
	 */
	private void startOptimize() {
		state = STATE_OPTIMIZING;

		selectAll();
		enqueuePending();

		updateButton();

		workerHandler.post(new CleanTaskRunnable(this));
	}

	/**
	 * Lets updateButton redraw from FINISHED, which re-checks the items, then refreshes the
	 * notification.
	 */
	final void onOptimizeFinished() {
		state = STATE_FINISHED;
		updateButton();

		NotificationHelper.getInstance().refresh();
	}

	/**
	 * Queues the selected items that are available, in list order; unavailable ones are left out
	 * of the run.
	 */
	private void enqueuePending() {
		for (Iterator it = selectedItems.iterator(); it.hasNext();) {
			BaseWidget item = (BaseWidget) it.next();
			if (item.isAvailable()) {
				pendingQueue.offer(item);
			}
		}
	}

	@Override
	public void onBatteryChanged(BatteryStatus bs) {
		// A repeated reading of the same percent is ignored.
		if (lastLevel == bs.percent) {
			return;
		}

		showLevel(bs);
		updateLevel(bs, false);
		// Stored only after updateLevel, which receives the new percent directly.
		lastLevel = bs.percent;

		updateButton();
	}

	/**
	 * Handles MSG_ADD_ITEM: remembers a running-apps item for the app list screen, records and
	 * draws the item, then refreshes the estimate.
	 */
	public void addItem(BaseWidget item) {
		if (item instanceof RunningAppsItem) {
			lastKillItem = (RunningAppsItem) item;
		}

		selectedItems.add(item);

		addItemView(item);
		refreshSavings(lastLevel, false);
	}
	
	@Override
	public boolean isLevelOnly() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayUtils.saveStatusBarHeight(this);
		
		// The worker thread and items must exist before startScan posts to workerHandler.
		startWorkerThread();
		buildItems();
		// Created before any button press can fill it through enqueuePending.
		pendingQueue = new LinkedList();

		inflater = LayoutInflater.from(this);

		setContentView(R.layout.activity_optimize);
		initViews();
		startScan();
		EventLogger.logEvent(true, "button_optimize");
	}

	/**
	 * Releases every item lock, then lets updateButton turn SCANNED into SELECTED or FINISHED.
	 */
	public void onScanFinished() {
		deselectAll();
		state = STATE_SCANNED;
		updateButton();
	}

	/**
	 * Returns a live iterator over selectedItems, not a copy.
	 */
	public Iterator optimizeItemIterator() {
		return selectedItems.iterator();
	}

	public Iterator allItemIterator() {
		return allItems.iterator();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter,R.anim.activity_scale_down_exit);
	}

	/**
	 * Adds savings for apps killed on the running-apps screen, from the kill_app_count extra (0
	 * when missing) at the last drawn level; any result other than OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		int count = data.getIntExtra("kill_app_count", 0);
		if (lastKillItem != null) {
			float value = lastKillItem.getValueForLevel(lastLevel, false,count);
			totalSaved += value;
		}
	}

	@Override
	public void onClick(View v) {
		// The header button starts a run from SCANNED or SELECTED and closes the screen once
		// FINISHED; presses while scanning or optimizing do nothing.
		switch (v.getId()) {
		case R.id.header_battery_btn:
			if (state == STATE_SELECTED || state == STATE_SCANNED) {
				EventLogger.logEvent(false, "button_optimize_do");
				startOptimize();
			} else if (state == STATE_FINISHED) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the worker and drops queued uiHandler messages of every code, so none is handled
		// after destruction; the static item is cleared as well.
		stopWorkerThread();
		lastKillItem = null;
		uiHandler.removeMessages(MSG_UPDATE_STATE);
		uiHandler.removeMessages(MSG_OPTIMIZE_FINISHED);
		uiHandler.removeMessages(MSG_OPTIMIZE_WIDGET_DONE);
		uiHandler.removeMessages(MSG_ADD_SAVED_ENERGY);
		uiHandler.removeMessages(MSG_SCAN_FINISHED);
		uiHandler.removeMessages(MSG_ADD_ITEM);

		super.onDestroy();

		// Each received item is detached after super.onDestroy.
		for (Iterator it = selectedItems.iterator(); it.hasNext();) {
			BaseWidget item = (BaseWidget) it.next();
			item.detach();
		}
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	public void onRightButtonClick(View v) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Battery updates are received only between onResume and onPause.
		DeviceMonitor.getInstance().unregisterBatteryListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are rebuilt on every resume, and lastLevel is reset so the first battery reading
		// is drawn.
		rebuildItemViews();
		lastLevel = -1;
		DeviceMonitor.getInstance().registerBatteryListener(this);
	}

}
