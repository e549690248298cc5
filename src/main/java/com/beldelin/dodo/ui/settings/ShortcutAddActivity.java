package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.log.Logger;

/**
 * Answers the launcher's android.intent.action.CREATE_SHORTCUT request with the
 * install intent of the optimize shortcut.
 */
public class ShortcutAddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("ShortcutAddActivity", "add short cut");
		String action = getIntent().getAction();
		// For any other action, no result is set and the activity is not finished.
		if (action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
			// Runs before the result is set, so a differently named older entry is cleared before
			// the launcher installs the new one.
			removeOutdatedShortcut(this, getString(R.string.optimize_now));
			setResult(RESULT_OK, ShortcutUtils.createInstallIntent(this, getString(R.string.optimize_now)));
			finish();
		}
	}

	/**
	 * Remove the shortcut named in AppPreferences, if a shortcut by name exists and the stored name
	 * is different.
	 * 
	 * @return true if outdated shortcut is removed
	 */
	public static boolean removeOutdatedShortcut(Context context, String shortcutName) {
		if (ShortcutUtils.shortcutExists(context, shortcutName)) {
			String preShortcutName = AppPreferences.getShortcutName();
			// Removes only when a shortcut with this name exists and the stored name is non-empty
			// and differs from it; an empty stored name never removes anything.
			if (!TextUtils.isEmpty(preShortcutName) && !preShortcutName.equals(shortcutName)) {
				ShortcutUtils.removeShortcut(context, preShortcutName);
				return true;
			}
		}
		return false;
	}

}
