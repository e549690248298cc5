/*
 * Switches vibrate on or off through the ring-mode observable and shows it as a two-level toggle
 * using the shared on/off helpers.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.RingerModeObservable;

public class VibrateToggle extends BaseToggle {

	public VibrateToggle(View parent) {
		super(parent);
		icon = (ImageView) parent.findViewById(R.id.toggle_vibrate_icon);
		label = (TextView) parent.findViewById(R.id.toggle_vibrate_label);
		observable = RingerModeObservable.getInstance();
	}

	@Override
	public int nextLevel(int level) {
		return SaveController.flipState(level);
	}

	@Override
	int getIcon(int level) {
		return SaveController.vibrateIcon(level);
	}

	@Override
	CharSequence getLabel(int level) {
		return getText(R.string.vibration);
	}

	@Override
	public boolean applyLevel(int level) {
		// Only level 1 turns vibrate on. Level 0, and the -1 that flipState gives for unknown
		// input, turn it off. It always returns true, so applyNext always advances.
		if (level == 1) {
			((RingerModeObservable) observable).setVibrateMode(true);
		} else {
			((RingerModeObservable) observable).setVibrateMode(false);
		}

		return true;
	}

	@Override
	int getState() {
		return ((RingerModeObservable) observable).isVibrateMode() ? 1 : 0;
	}

	@Override
	int getColor(int level) {
		return SaveController.titleColorOnLight(context, level);
	}
}
