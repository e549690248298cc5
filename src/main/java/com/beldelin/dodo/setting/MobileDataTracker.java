/*
 * Tracks whether mobile data is on and notifies listeners. Two sources feed updateState: changes
 * to the mobile_data settings row, seen through a ContentQueryMap over the cursor loaded by
 * MobileDataInitThread, and connectivity changes from DeviceMonitor. Both are hooked up only when
 * the first listener is added, after waiting for the cursor thread, and released when the last
 * listener is removed. The state field caches the last reading: 0 for enabled, 1 for disabled and
 * -1 before the first check.
 */
package com.beldelin.dodo.setting;

import android.content.ContentQueryMap;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.beldelin.util.AppContext;
import com.beldelin.util.DeviceInfo;
import com.beldelin.dodo.core.DeviceManager;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.core.ConnectivityListener;
import com.beldelin.dodo.analytics.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解锁或移动数据设置变化时通知监听者
 *
 */
public class MobileDataTracker extends StateObservable
		implements ConnectivityListener {	
	
	private static MobileDataTracker instance;
	/**
	 * Written by MobileDataInitThread. It is read only after the join in addListener, which
	 * guarantees the write is finished and visible.
	 */
	Cursor cursor;	
	private ContentQueryMap queryMap;
	private MobileDataObserver observer;
	private Thread initThread;

	/**
	 * isMobileDataOn reads only this cache, so it reflects the last update, set or refresh rather
	 * than a live query.
	 */
	protected int state = -1;
	private ConnectivityManager connectivityManager;
	
	
	public MobileDataTracker() {
		connectivityManager = (ConnectivityManager) AppContext
			.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The settings cursor is queried on a background thread, while the state below is read
		// synchronously. The first listener waits for the query to end.
		initThread = new MobileDataInitThread(this);
		initThread.start();
		state = isMobileDataEnabled()?0:1;
	}

	/**
	 * is_anim is true for settings-row changes and false for connectivity changes. enabled carries
	 * the fresh reading that is also cached in state.
	 */
	void updateState(boolean is_anim) {		
		boolean enabled = isMobileDataEnabled();
		state = enabled ? 0:1;
		Map states = new HashMap();
		states.put("is_anim", is_anim);
		states.put("enabled", enabled);
		notifyListeners(states);
	}

	public static MobileDataTracker getInstance() {
		if(instance == null) {
			instance = new MobileDataTracker();
		}
		return instance;
	}
	
	private boolean isMobileDataEnabled()  {
		// Uses the API-based check when the device supports it, and otherwise falls back to
		// whether a mobile data connection is up.
		return DeviceInfo.supportsMobileDataApi()?
					DeviceManager.isMobileDataEnabled(AppContext.getContext(), connectivityManager)
					: DeviceManager.isMobileDataConnected(AppContext.getContext());
	}
	
    final void sendChangeBroadcast() {
    	Intent intent = new Intent("com.beldelin.dodo.action.MOBILE_DATA_CHANGE");   	
    	AppContext.getContext().sendBroadcast(intent);
    }


	@Override
	public void onConnectivityChanged() {
		updateState(false);
	}

	/**
	 * 第一个监听者加入时开始监听移动数据设置及解锁
	 */
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		if(getListenerCount() == 1) {
			try {
				// Waiting here ensures the cursor is set before it is wrapped. If the wait is
				// interrupted, or the query failed and left the cursor null, only connectivity
				// changes are observed.
				initThread.join();
			} catch (InterruptedException e) {
			}
			if(cursor != null) {
				// keepUpdated set to true makes the map re-query and notify its observers when the
				// underlying settings data changes.
				queryMap = new ContentQueryMap(cursor, Settings.System.NAME, true, null);
				observer = new MobileDataObserver(this);
				queryMap.addObserver(observer);
			}
			DeviceMonitor.getInstance().registerConnectivityListener(this);
		}							
	}	
	
	/**
	 * Uses the API path when it is supported and the Froyo path otherwise. The cached state
	 * changes only on success, but the change broadcast is scheduled in both cases, with 1000
	 * passed to runDelayed as the delay.
	 */
	public boolean setMobileDataEnabled(boolean enabled) {
		boolean success = false;
		if(DeviceInfo.supportsMobileDataApi()) {
			success = DeviceManager.setMobileDataEnabled(AppContext.getContext(), 
					connectivityManager, enabled);
		} else {
			success = DeviceManager.setMobileDataEnabledFroyo(AppContext.getContext(), enabled);
		}
    	if(success) {
    		state = enabled ? 0:1;
    	}
    	DisplayUtils.runDelayed(new Runnable() {
			public void run() {
				sendChangeBroadcast();
			};
		}, 1000L);
    	return success; 
    }

	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0) {
			if(queryMap != null) {
				queryMap.deleteObserver(observer);
				// Turning off updates before dropping the map stops it from re-querying on later
				// settings changes.
				queryMap.setKeepUpdated(false);
				observer = null;
				queryMap = null;
			}
			DeviceMonitor.getInstance().unregisterConnectivityListener(this);
		}
	}

	/**
	 * Re-reads and caches the state without notifying listeners.
	 */
	public boolean refreshMobileDataState() {
		boolean enabled =isMobileDataEnabled();
		state = enabled ? 0:1;
		return enabled;		
	}
	
	public boolean isMobileDataOn() {
		return state==0;
	}

}
