/*
 * Handles a button of the apply-mode dialog. When which is 1, it stores modeId as the selected
 * mode, redraws the mode list so the selected icon moves, has DataSaver load the mode and logs the
 * event. The dialog is dismissed whichever button was pressed.
 */
package com.beldelin.dodo.ui;

import android.content.DialogInterface;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.save.DataSaver;

class ModeApplyClickListener implements DialogInterface.OnClickListener {

		final ModeFragment fragment;
		private int modeId;
		
	public ModeApplyClickListener(ModeFragment fragment, int modeId) {
			this.fragment = fragment;
			this.modeId = modeId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 1) {
				AppPreferences.setSelectedMode(modeId);
				if (fragment.adapter != null)
					fragment.adapter.notifyDataSetChanged();
				DataSaver.getInstance().loadSelectedMode(true);
				EventLogger.logEventWithParam(true, "button_applymode", "type", "Normal Mode");
			}
			dialog.dismiss();
		}
	}
