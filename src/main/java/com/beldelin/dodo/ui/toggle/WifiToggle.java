/*
 * Turns Wi-Fi on or off through WifiController and shows it as a two-level toggle, with a white
 * off look when the type is 2. It can also paint the same look into RemoteViews.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.WifiController;

public class WifiToggle extends BaseToggle {
	public WifiToggle(View parent) {
		super(parent);
		icon = (ImageView) parent.findViewById(R.id.toggle_wifi_icon);
		label = (TextView) parent.findViewById(R.id.toggle_wifi_label);
		observable = WifiController.getInstance();
	}

	@Override
	public int nextLevel(int level) {
		return SaveController.flipState(level);
	}

	public void applyToRemoteViews(RemoteViews views) {
		// Each call reads the live state rather than currentState, so the views match the setting
		// even if refresh never ran on this toggle.
		views.setImageViewResource(R.id.toggle_wifi_icon,
				getIcon(getState()));
		views.setTextViewText(R.id.toggle_wifi_label, getLabel(getState()));
		views.setTextColor(R.id.toggle_wifi_label, getColor(getState()));
	}

	@Override
	int getIcon(int level) {
		// Type 2 changes only the off look; level 1 uses the shared helper either way.
		if (type == 2 && level == 0)
			return R.drawable.wifi_white_off;
		return SaveController.wifiIcon(level);
	}

	@Override
	public int getState() {
		return ((WifiController) observable).isWifiEnabled() ? 1 : 0;
	}

	@Override
	CharSequence getLabel(int level) {
		return getText(R.string.wifi);
	}

	@Override
	int getColor(int level) {
		if (type == 2 && level == 0) {
			return context.getResources().getColor(R.color.toggle_title_white);
		}
		return SaveController.titleColorOnLight(context, level);
	}

	@Override
	public boolean applyLevel(int level) {
		// Only level 1 enables Wi-Fi; any other level, including -1 from flipState, disables it.
		// It always returns true.
		if (level == 1) {
			((WifiController) observable).setWifiEnabled(true);
		} else
			((WifiController) observable).setWifiEnabled(false);
		return true;
	}
}
