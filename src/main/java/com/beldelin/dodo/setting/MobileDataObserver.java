/*
 * Observer for the tracker's ContentQueryMap. Any update re-reads the mobile data state and
 * notifies listeners with is_anim set to true.
 */
package com.beldelin.dodo.setting;

import java.util.Observable;
import java.util.Observer;

class MobileDataObserver implements Observer {
	
	final MobileDataTracker owner;
	MobileDataObserver(MobileDataTracker owner) {
		this.owner = owner;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		owner.updateState(true);
	}
}
