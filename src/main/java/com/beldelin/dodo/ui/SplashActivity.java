/*
 * Shows the splash layout, starts BatteryService and, 500 ms later, runs AppInitTask with this
 * activity as its listener. When the task reports completion, the open count is incremented. The
 * screen then hands over to MainActivity, or to FeedBackReplyActivity when the launching intent
 * carries a nonzero feedback extra, and finishes. An upgade extra of 1 sets the stored upgrade
 * check time to 0.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.easy.battery.doctor.R;
import com.google.ads.conversiontracking.a;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.ui.settings.FeedBackReplyActivity;

public class SplashActivity extends Activity implements InitFinishedListener {
	private AppInitTask preloadTask;
	private Handler handler;
	private int upgradeFlag;
	private int feedbackFlag;

	/**
	 * The listener is set before execute so completion is reported here; the task is given the
	 * application context.
	 */
	final void startPreload() {
		preloadTask = new AppInitTask(getApplicationContext());
		preloadTask.setListener(this);
		preloadTask.execute();
	}

	private void countOpen() {
		UsageStats.incrementOpenCount();
	}

	@Override
	public void onFinished() {
		countOpen();
		a.a(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00",true);
		// A missing feedback extra reads as 0 and leads to the main screen; CLEAR_TOP with
		// SINGLE_TOP reuses a MainActivity already in the task instead of stacking a new one.
		if (feedbackFlag == 0) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
			finish();
		} else {
			Intent intent = new Intent(this, FeedBackReplyActivity.class);
			// Forwards the five string extras of the launching intent unchanged.
			intent.putExtra("question", getIntent().getStringExtra("question"));
			intent.putExtra("answer", getIntent().getStringExtra("answer"));
			intent.putExtra("qtime", getIntent().getStringExtra("qtime"));
			intent.putExtra("atime", getIntent().getStringExtra("atime"));
			intent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.a.a.d.a(this);
		setContentView(R.layout.activity_splash);

		upgradeFlag = getIntent().getIntExtra("upgade", 0);
		if (upgradeFlag == 1) {
			AppPreferences.setCheckUpgradeTime(0);
		}

		feedbackFlag = getIntent().getIntExtra("feedback", 0);

		handler = new Handler();
		BatteryService.startService(this);

		// start the preload task after a short delay
		handler.postDelayed(new Runnable() {
			public void run() {
				startPreload();
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the preload started or ended, it neither starts nor opens another screen.
		handler.removeCallbacksAndMessages(null);
		// preloadTask is still null when the delayed start never ran.
		if (preloadTask != null) {
			preloadTask.setListener(null);
		}
	}
}
