/*
 * Title bar handler for the whitelist screen: the left button closes it with a cancelled result,
 * and the right button does nothing.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.view.View;

import com.beldelin.dodo.ui.view.TitleButtonListener;

class WhiteListTitleListener implements TitleButtonListener {

	final WhiteListActivity activity;

	WhiteListTitleListener(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRightButtonClick(View btn) {
	}

	@Override
	public void onLeftButtonClick(View btn) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
