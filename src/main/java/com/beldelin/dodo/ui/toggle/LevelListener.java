package com.beldelin.dodo.ui.toggle;

/**
 * showProgress and hideProgress bracket a click, and onLevelChanged runs on the UI thread after an
 * observed change.
 */
public interface LevelListener {
	public abstract void onLevelChanged(BaseToggle toggle);

	public abstract void showProgress();

	public abstract void hideProgress();
}
