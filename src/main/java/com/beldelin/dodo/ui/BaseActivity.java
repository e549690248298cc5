/*
 * Base for the app's activities; it clears the window background after creation, so only the
 * layout draws the screen.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
	}

}
