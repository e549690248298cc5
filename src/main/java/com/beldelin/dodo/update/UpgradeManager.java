/*
 * Asks the update server whether a newer app version exists and reports the outcome to registered
 * UpgradeListener instances. checkUpgrade posts the request through ApiClient, handleResponse
 * parses the JSON reply, and the notify methods call every listener while holding the listener
 * list's lock. onResult receives 0 for no network, 1 for no upgrade or an unreadable reply, and 2
 * for a failed request or a non-zero server code. An available upgrade goes to onForcedUpgrade or
 * onOptionalUpgrade instead of onResult.
 */
package com.beldelin.dodo.update;

import android.content.Context;

import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;
import com.beldelin.util.AppUtils;
import com.beldelin.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpgradeManager {
	
	private static final String TAG = "UpgradeManager";
	private static UpgradeManager instance;
	
	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		
		return instance;
	}
	
	/**
	 * Holds each listener at most once; every access synchronizes on the list itself.
	 */
	private List listeners = new ArrayList();
	
	public UpgradeManager() {
		
	}
	
	private void notifyResult(int status) {
		synchronized (listeners) {
			if (listeners == null || listeners.size() == 0)
				return;
			
			for (UpgradeListener l: (List<UpgradeListener>) listeners) {
				l.onResult(status);
			}
		}
	}
	/**
	 * A reply with code 0 and an upgrade with vc 42 against installed version 41 and force 1 calls
	 * onForcedUpgrade; vc 41 or lower gives status 1. A reply without a code key makes the else
	 * branch's getInt throw, and the catch turns that into status 1.
	 */
	private void handleResponse(Context ctx, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getInt("code") == 0) {
				if (json.has("upgrade")) {
					JSONObject upgrade = json.getJSONObject("upgrade");
					int force = upgrade.getInt("force");
					// server version code
					int vc = upgrade.getInt("vc");
					String cont = upgrade.getString("cont");
					String url = upgrade.getString("url");
	
					if (vc > AppUtils.getAppVersionCode(ctx)) {
						if (force == 1) {
							notifyForcedUpgrade(url, cont);
						} else {
							notifyOptionalUpgrade(url, cont);
						}
					} else {
						Logger.debug(TAG, "no update ");
						notifyResult(1);
					}
				} else {
					notifyResult(1);
				}
				
				// The welcome flag is applied after the upgrade decision, whether or not an
				// upgrade was offered.
				if (json.has("welcome")) {
					UsageStats.setExitCommentToggle(json.getInt("welcome"));
				}
			} else {
				Logger.debug(TAG, "upgrad response message error code" + json.getInt("code"));
				notifyResult(2);
			}
		} catch (Exception e) {
			Logger.error(TAG, "upgrad response message parser error" + e);
			e.printStackTrace();
			notifyResult(1);
		}
	}
	
	private void notifyForcedUpgrade(String url, String cont) {
		synchronized (listeners) {
			if (listeners == null || listeners.size() == 0)
				return;
			for (UpgradeListener l: (List<UpgradeListener>)listeners) {
				l.onForcedUpgrade(url, cont);
			}
		}
		
	}
	private void notifyOptionalUpgrade(String url, String cont) {
		synchronized (listeners) {
			if (listeners == null || listeners.size() == 0)
				return;
			for (UpgradeListener l: (List<UpgradeListener>)listeners) {
				l.onOptionalUpgrade(url, cont);
			}
		}
	}
	public void addListener(UpgradeListener l) {
		synchronized (listeners) {
			if (listeners != null && (! listeners.contains(l))) {
				listeners.add(l);
			}
		}
	}
	
	/**
	 * With no network, listeners get status 0 before this returns; otherwise the outcome arrives
	 * through the ResultCallback.
	 */
	public void checkUpgrade() {
		final AppContext ctx = AppContext.getContext();
		boolean networkAvailable = NetworkUtil.isNetworkAvailable(ctx);
		if (networkAvailable) {
			ApiClient.getInstance().post(ctx, "http://update-server.example/config/init", null, new ResultCallback() {
				@Override
				public void onFailure(int statusCode) {
					Logger.debugFormat(TAG, "upgrad onFailure code %d", statusCode);
					notifyResult(2);
				}
				
				@Override
				public void onSuccess(String result) {
					Logger.debug(TAG, result);
					handleResponse(ctx, result);
				}
			});
		} else {
			notifyResult(0);
		}
	}
	
	
	public void removeListener(UpgradeListener l) {
		synchronized (listeners) {
			if (listeners != null && listeners.contains(l)) {
				listeners.remove(l);
			}
		}
	}
}
