/*
 * Finishes an animated click: when the flip-in ends, the toggle applies its next level and hides
 * progress.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.animation.Animation;

import com.beldelin.dodo.ui.view.AnimationEndListener;

public class FlipInListener extends AnimationEndListener {
	final BaseToggle toggle;

	protected FlipInListener(BaseToggle toggle) {
		this.toggle = toggle;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		toggle.applyNext();
	}
}
