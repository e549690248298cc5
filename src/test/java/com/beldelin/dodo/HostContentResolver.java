package com.beldelin.dodo;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync settings service, which Robolectric's ContentResolver lacks for SDK 35: status
 * change listeners are kept and told when the master sync setting changes, as on a device.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

	private static final Map<Object, SyncStatusObserver> observers = new ConcurrentHashMap<>();

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		Object handle = new Object();
		observers.put(handle, callback);
		return handle;
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle) {
		observers.remove(handle);
	}

	@Implementation
	protected static void setMasterSyncAutomatically(boolean sync) {
		ShadowContentResolver.setMasterSyncAutomatically(sync);
		for (SyncStatusObserver observer : observers.values())
			observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
	}

	/** A new process's listeners (Robolectric calls no @Resetter of a shadow outside its own). */
	static void clear() {
		observers.clear();
	}
}
