/*
 * Callback for setting changes. The keys in states depend on the observable that sends them, and
 * some senders pass null.
 */
package com.beldelin.dodo.setting;

import java.util.Map;

public interface StateListener {
	
	public void onStateChanged(StateObservable source, Map states);
}
