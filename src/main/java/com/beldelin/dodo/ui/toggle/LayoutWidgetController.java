/*
 * Adds rotation and EbsToggle toggles after the ten built by SaveController.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;

import com.easy.battery.doctor.R;

public class LayoutWidgetController extends SaveController {
	public LayoutWidgetController(View parent) {
		super(parent);
		toggles.add(new RotationToggle(parent
				.findViewById(R.id.toggle_rotation_parent)));
		toggles.add(new EbsToggle(parent.findViewById(R.id.toggle_ebs_parent)));
	}

	/**
	 * Only state 1 shows the on art; any other value shows off.
	 */
	public static int rotationIcon(int state) {
		return state != 1 ? R.drawable.rotation_off : R.drawable.rotation_on;
	}
}
