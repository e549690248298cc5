/*
 * Handles the title-bar buttons of SaveFragment. The left button does nothing, and the right one
 * opens settings with the same scale-up transition SaveFragment uses for its own screens.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.view.View;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.ui.settings.SettingActivity;
import com.beldelin.dodo.ui.view.TitleButtonListener;

class SaveFragmentTitleListener implements TitleButtonListener {

	final SaveFragment fragment;

	SaveFragmentTitleListener(SaveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLeftButtonClick(View v) {
	}

	@Override
	public void onRightButtonClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
		fragment.startActivity(intent);
		// The transition is set right after startActivity so it applies to that launch.
		fragment.getActivity().overridePendingTransition(R.anim.activity_scale_up_enter,
				R.anim.activity_scale_up_exit);
	}
}
