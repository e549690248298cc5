package com.beldelin.dodo.ui.toggle;

/**
 * onStart and onEnd bracket a click, and onToggled runs on the UI thread after an observed change.
 */
public interface LevelListener {
	public abstract void onToggled(LevelEvent leveleavent);

	public abstract void onStart();

	public abstract void onEnd();
}
