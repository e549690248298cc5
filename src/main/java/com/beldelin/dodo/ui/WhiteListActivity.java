/*
 * Screen for choosing which installed apps go on the whitelist. On create it starts LoadAppsTask,
 * which fills apps and sets the list adapter; tapping a row flips that app's checked flag in
 * place. Save collects the checked package names, stores them and returns their count as the
 * result. Cancel, the title back button, or a save before loading finishes all return a cancelled
 * result. Destroying the screen cancels a load that is still running.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.stats.AppInfo;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleView titleView;
	private ImageView leftImage;
	private TitleButtonListener titleListener = new WhiteListTitleListener(this);
	LayoutInflater inflater;
	ListView listView;
	View loadingView;
	View infoButton;
	/**
	 * Set while loading; the task sets it back to null when it finishes or is cancelled.
	 */
	LoadAppsTask loadTask;
	/**
	 * Null until the load completes. The adapter holds the same list, so toggling a row changes
	 * the list that save reads.
	 */
	List apps;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter,
				R.anim.activity_scale_down_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save: {
			CheckedFilter filter = new CheckedFilter(this);
			if (apps != null) {
				List whiteList = new ArrayList();
				for (Object item : apps) {
					AppInfo app = (AppInfo) item;
					if (filter.isChecked(app)) {
						whiteList.add(app.packageName);
					}
				}
				int num = whiteList.size();
				// For the event only, counts of five or more are rounded down to a multiple of
				// five, e.g. 13 becomes 10 and 4 stays 4. The saved list and the result count use
				// the exact size.
				if(num >= 5) num = num / 5 * 5;
				EventLogger.logEventWithParam(true, "button_whitelist_save", "num", String.valueOf(num));
				AppManager.getInstance().saveWhiteList(whiteList);
				Intent data = new Intent();
				data.putExtra("extra_white_list_count", whiteList.size());
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			break;
		}
		case R.id.btn_cancel: {
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_list);
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitleButtonClickListener(titleListener);
		titleView.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
		leftImage = (ImageView) titleView.findViewById(R.id.title_left_img);
		leftImage.setImageResource(R.drawable.title_back_normal);
		
		((TextView) findViewById(R.id.title_txt)).setText(R.string.white_apps);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.list_view);
		loadingView = findViewById(R.id.loading_info);
		infoButton = findViewById(R.id.btn_info);
		loadTask = new LoadAppsTask(this);
		loadTask.execute();
		listView.setOnItemClickListener(this);
		
		EventLogger.logEvent(true, "submenu_whitelist");
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		if (adapter != null && adapter instanceof WhiteListAdapter) {
			WhiteListAdapter adpt = (WhiteListAdapter) adapter;
			// Ignores taps whose position lies outside the adapter's items.
			if (position < 0 || position >= adpt.getCount()) {
				return;
			} else {
				AppInfo app = adpt.getAppItem(position);
				app.checked = !app.checked;
				// Redraws the rows so the check image follows the flipped flag.
				adpt.notifyDataSetChanged();
			}
		}
	}
}
