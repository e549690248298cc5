package com.beldelin.dodo.ui;

import com.easy.battery.doctor.R;

import net.simonvt.menudrawer.MenuDrawer;

class SaveFragmentDrawerListener implements net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener {

	final SaveFragment fragment;

	SaveFragmentDrawerListener(SaveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDrawerSlide(float slideOffset, int state) {

	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		// toggleArrow is nulled in SaveFragment.onDestroyView(); state 8 shows the up arrow, 0 the
		// bottom one, and other states leave it.
		if (fragment.toggleArrow != null) {
			if (newState == MenuDrawer.STATE_OPEN) {
				fragment.toggleArrow.setImageResource(R.drawable.arrow_up);
			} else if (newState == MenuDrawer.STATE_CLOSED) {
				fragment.toggleArrow.setImageResource(R.drawable.arrow_bottom);
			}
		}
	}
}
