/*
 * Binds one row of the rank list to a SipperItem: icon, name, percentage text, a gauge and a
 * background that alternates by row. Views are looked up once in the constructor. bind reuses them
 * and reaches the fragment through the adapter for resolving and icons.
 */
package com.beldelin.dodo.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.core.AppManager;

class RankItemHolder {

	final RankListAdapter adapter;
	private View itemView;
	private ImageView icon;
	private TextView title;
	private TextView percentage;
	private ProgressBar gauge;

	public RankItemHolder(RankListAdapter adapter, View itemView) {
		this.adapter = adapter;
		this.itemView = itemView;
		icon = (ImageView) itemView.findViewById(R.id.appIcon);
		title = (TextView) itemView.findViewById(R.id.title);
		percentage = (TextView) itemView.findViewById(R.id.percentage);
		gauge = (ProgressBar) itemView.findViewById(R.id.appGauge);
	}

	void bind(SipperItem sipper, int pos) {
		// resolveSipper runs first so icon and label are filled where possible. Fallbacks follow:
		// the default activity icon, then the app label for the package, then the raw package
		// name.
		adapter.fragment.resolveSipper(sipper);
		if (sipper.icon != null) {
			icon.setImageDrawable(sipper.icon);
		} else {
			icon.setImageDrawable(adapter.fragment.packageManager
					.getDefaultActivityIcon());
		}
		if (TextUtils.isEmpty(sipper.label)) {
			String appLabel = AppManager.getInstance()
					.getAppLabelByPackage(sipper.packageName);
			String name = appLabel == null ? sipper.packageName : appLabel;
			title.setText(name);
		} else {
			title.setText(sipper.label);
		}
		float percent = (float) sipper.sipper.percentOfTotal;
		// For example, 12.96 shows as "13.0%", but the gauge gets (int) 12.96 = 12. The gauge is
		// clamped to 3..100, so 0.4% still draws at 3.
		String percentStr = String.format("%.1f", percent);
		percentage.setText(percentStr + "%");
		int progress = Math.min(100, Math.max(3, (int) percent));
		this.gauge.setProgress(progress);

		// Even positions get the deep selector and odd ones the light selector, so rows 0, 2, 4
		// share one look.
		if (pos % 2 == 0) {
			itemView.setBackgroundResource(R.drawable.list_item_deep_selector);
		} else {
			itemView.setBackgroundResource(R.drawable.list_item_light_selector);
		}
	}

}
