/*
 * When the flip-out ends, shows the next level's icon and label colour, then starts the flip-in
 * that FlipInListener completes.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.animation.Animation;

import com.beldelin.dodo.ui.view.AnimationEndListener;

public class FlipOutListener extends AnimationEndListener {
	final BaseToggle toggle;

	protected FlipOutListener(BaseToggle toggle) {
		this.toggle = toggle;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Animation animationIn = toggle.createFlipIn();
		animationIn.setAnimationListener(new FlipInListener(toggle));
		// This is only a preview; the setting and currentState change later, in applyNext.
		int level = toggle.nextLevel(toggle.getCurrentState());
		toggle.icon.setImageResource(toggle.getIcon(level));
		toggle.label.setTextColor(toggle.getColor(level));
		toggle.icon.startAnimation(animationIn);
	}
}
