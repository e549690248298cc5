/*
 * Callback run on the main thread once app initialization has finished.
 */
package com.beldelin.dodo.ui;

public interface InitFinishedListener {
	public void onFinished();
}
