/*
 * Polls received network traffic on the main thread and ends the watch once a check window's
 * download falls to the mode's traffic limit. start resets the check count and, if the mode has an
 * enabled traffic action, schedules the first check; a disabled one triggers onShutdown at once.
 * Each check rebuilds the mode from JSON carried in the message and measures bytes received since
 * that check was scheduled. It then calls onCheck, and either shuts down, reschedules itself, or
 * stops after getMaxCount checks. stop cancels any pending check; subclasses supply the callbacks.
 */
package com.beldelin.dodo.save;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.save.action.SaveAction;
import com.beldelin.dodo.save.action.TrafficAction;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

/**
 * 流量探测器, 根据用户设定的各项规则，循环流量探测，当满足关闭条件时，则执行关闭逻辑
 */
public abstract class TrafficDetector {

	/**
	 * Identifies check messages, so stop removes only pending checks from this handler.
	 */
	private final static int MSG_TRAFFIC_CHECK = 6789321;
	/**
	 * Checks handled since the last start, compared against getMaxCount after each check above the
	 * limit.
	 */
	int detectCount;
	/**
	 * Baseline taken each time a check is scheduled, so each check measures only the bytes
	 * received during its own delay window, not since start.
	 */
	long startRxBytes = 0L;

	/**
	 * The mode travels as a JSON string in the bundle; a null mode leaves the bundle empty, which
	 * the handler reports through onNoSaveMode.
	 */
	private final Message buildMessage(SaveMode mode) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();

		if (mode != null)
			bundle.putString("save_mode", mode.toJson().toString());
		msg.what = MSG_TRAFFIC_CHECK;
		msg.setData(bundle);

		return msg;
	}


	public abstract void onShutdown(SaveMode mode);

	public abstract void onMaxReached(SaveMode mode, int count);

	public abstract void onNoSaveMode();

	public abstract void onCheck(SaveMode mode);

	/**
	 * Bound to the main looper, so every callback below runs on the main thread whichever thread
	 * called start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TRAFFIC_CHECK) {
				// Incremented before the limit test, so the first check reports count 1.
				detectCount++;
				final String json = msg.getData().getString("save_mode");
				if (!TextUtils.isEmpty(json)) {
					SaveMode mode = SaveMode.fromJson(json);
					// E.g. a baseline of 1,000,000 and a current total of 1,300,000 gives 300,000
					// bytes for this window.
					long rxBytes = TrafficStats.getTotalRxBytes() - startRxBytes;
					TrafficAction ta = (TrafficAction) mode.findActionByType(TrafficAction.TYPE);

					onCheck(mode);

					// The test is inclusive: with a limit of 51,200 bytes, a window of exactly
					// 51,200 also shuts down.
					if (ta.isBelowLimit(rxBytes)) {
						Logger.debugFormat(getClass().getSimpleName(),
								"[%s] %d < %d, Shutdown Now !",
								ta.getName(),
								rxBytes,
								ta.getTraffic());

						TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[TrafficDetector] 开始关闭 : " + "count = " + detectCount + ", curr_kb = " + (rxBytes / 1024) + ", limit_kb = " + (ta.getTraffic() / 1024), TestOperRecordDataManager.STATE_1);
						onShutdown(mode);
					} else {
						// With the default maximum of Integer.MAX_VALUE, checks keep rescheduling
						// until a window falls to the limit.
						if (detectCount < getMaxCount()) {
							TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[TrafficDetector] 关闭条件不满足 : " + "count = " + detectCount + ", curr_kb = " +  (rxBytes / 1024) + ", limit_kb = " + (ta.getTraffic() / 1024), TestOperRecordDataManager.STATE_1);
							Logger.debugFormat(getClass().getSimpleName(),
									"[%s] %d > %d, Shutdown Delay !",
									ta.getName(),
									rxBytes,
									ta.getTraffic());
							// Rescheduling also resets startRxBytes, starting a fresh window.
							scheduleCheck(mode);
						} else {
							TestOperRecordDataManager.recordStatus(AppContext.getContext(), "[TrafficDetector] 退出检测 : " + "count = " + detectCount, TestOperRecordDataManager.STATE_1);
							Logger.debugFormat(getClass().getSimpleName(), "Detect times reach max : %d, quit detecting !", detectCount);
							// The loop ends here without calling onShutdown.
							onMaxReached(mode, detectCount);
						}
					}
				} else {
					onNoSaveMode();
				}
			}
		}
	};

	/**
	 * Does not reset detectCount; start does that.
	 */
	public void stop() {
		Logger.debug(getClass().getSimpleName(), "stop traffic detector!");
		handler.removeMessages(MSG_TRAFFIC_CHECK);
	}

	/**
	 * A mode with no traffic action schedules nothing and triggers no callback.
	 */
	public void start(SaveMode mode) {
		detectCount = 0;

		SaveAction action = mode.findActionByType(TrafficAction.TYPE);

		if (action != null) {
			TrafficAction trafficAction = (TrafficAction) action;
			Logger.debugFormat(getClass().getSimpleName(), "start traffic detector in %d !", trafficAction.getTime());

			if (trafficAction.isEnabled()) {
				scheduleCheck(mode);
			} else {
				onShutdown(mode);
			}
		}
	}

	/**
	 * The action's time is passed to sendMessageDelayed, so it is the delay in milliseconds before
	 * the check runs.
	 */
	final void scheduleCheck(SaveMode mode) {
		TrafficAction ta = (TrafficAction) mode.findActionByType(TrafficAction.TYPE);
		startRxBytes = TrafficStats.getTotalRxBytes();
		handler.sendMessageDelayed(buildMessage(mode), ta.getTime());
	}

	/**
	 * Subclasses override this to cap the number of checks before onMaxReached.
	 */
	public int getMaxCount() {
		return Integer.MAX_VALUE;
	}
}
