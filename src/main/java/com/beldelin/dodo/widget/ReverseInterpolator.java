/*
 * Supplies the interpolator that animateOut installs so the enter animation plays backwards.
 */
package com.beldelin.dodo.widget;

import android.view.animation.AccelerateInterpolator;

// Runs the accelerate curve from 1 back to 0
class ReverseInterpolator extends AccelerateInterpolator {

	final BatteryWidgetMore activity;

	ReverseInterpolator(BatteryWidgetMore activity) {
		this.activity = activity;
	}

	@Override
	public float getInterpolation(float input) {
		// Input 0 gives |0 - 1| = 1 and input 1 gives 0.
		return Math.abs(super.getInterpolation(input) - 1.0f);
	}
}
