/*
 * Base class for the setting observables. It keeps the listener list and posts each notification
 * to the UI thread. Subclasses override addListener and removeListener to start watching a setting
 * when the count reaches one and stop when it reaches zero.
 */
package com.beldelin.dodo.setting;

import com.beldelin.dodo.analytics.DisplayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 观察者模式
 * 抽象目标对象
 *
 */
public abstract class StateObservable  {
	
	/**
	 * A single static map shared by every subclass. Several observers send it in place of fresh
	 * values.
	 */
	protected static final Map stateCache = new HashMap();
	protected List listeners;
	
	public synchronized void addListener(StateListener listener) {
		if(listeners == null) {
			// CopyOnWriteArrayList lets listeners be added or removed during a notification
			// without breaking the iteration in progress.
			listeners = new CopyOnWriteArrayList();
		}
		if(listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	
	/**
	 * The map reaches listeners as is, and the listener list is read when the posted runnable
	 * runs, not when it is posted.
	 */
	protected void notifyListeners(final Map state) {
		DisplayUtils.runOnUiThread(new Runnable() {
			public void run() {
				if(listeners != null) {
					for(Iterator it = listeners.iterator(); it.hasNext();) {
						((StateListener)it.next()).onStateChanged(StateObservable.this, state);
					}
				}
			}
		});
	}
	
	public int getListenerCount() {
		return listeners != null?listeners.size():0;
	}
	
	public synchronized void removeListener(StateListener listener) {
		if(listeners != null) {
			listeners.remove(listener);			
		}
	}
}
