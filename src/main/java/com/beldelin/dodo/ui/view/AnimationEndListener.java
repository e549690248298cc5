package com.beldelin.dodo.ui.view;

import android.view.animation.Animation;

/**
 * An animation listener for subclasses that act only when the animation ends.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
