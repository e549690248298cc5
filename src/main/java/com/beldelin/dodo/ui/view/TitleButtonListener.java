/*
 * Receives clicks from TitleView's left and right buttons, with the clicked view.
 */
package com.beldelin.dodo.ui.view;

import android.view.View;

public interface TitleButtonListener {

	public void onLeftButtonClick(View v);
	
	public void onRightButtonClick(View v);
}
