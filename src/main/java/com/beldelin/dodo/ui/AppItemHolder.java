/*
 * Caches the views of one whitelist row, so the adapter can rebind a recycled row to another app
 * without looking the views up again.
 */
package com.beldelin.dodo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.stats.AppInfo;

class AppItemHolder {

	final WhiteListAdapter adapter;
	int position;
	private ImageView icon;
	private TextView name;
	private TextView summary;
	private ImageView checkView;

	public AppItemHolder(WhiteListAdapter adapter, View itemView) {
		this.adapter = adapter;
		this.icon = (ImageView) itemView.findViewById(R.id.icon);
		this.name = (TextView) itemView.findViewById(R.id.app_name);
		this.summary = (TextView) itemView.findViewById(R.id.summary);
		this.checkView = (ImageView) itemView.findViewById(R.id.check_view);
		summary.setVisibility(View.GONE);
	}

	/**
	 * Fills the row from an AppInfo and falls back to the launcher icon when the app icon can't be
	 * loaded. The check image follows the info's checked flag, and the row position is recorded in
	 * the holder.
	 */
	public void bind(AppInfo info, int position) {
		Drawable d = info.loadIcon(adapter.activity);
		if (d == null) {
			d = adapter.activity.getResources().getDrawable(R.drawable.ic_launcher);
		}
		icon.setImageDrawable(d);
		name.setText(info.label);
		checkView
				.setImageResource(info.checked ? R.drawable.item_checked
						: R.drawable.item_unchecked);
		this.position = position;
	}

}
