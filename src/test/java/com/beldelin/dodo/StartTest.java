/*
 * Checks a full app start under Robolectric: a fresh process goes through the splash screen to
 * MainActivity, whose current tab shows a visible SaveFragment, and each of its four tabs can be
 * selected by index.
 */
package com.beldelin.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.SaveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsThroughSplashToMainWithItsFourTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BatteryApp);
		// Resets the static state an earlier test in the sandbox left behind, before the app
		// starts.
		AppStart.freshProcess();
		Activity main = AppStart.startApp(false);
		assertTrue(main instanceof MainActivity);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Fragment shown = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag(tabs.getCurrentTabTag());
		assertTrue(shown instanceof SaveFragment);
		assertTrue(shown.isVisible());
		String[] tags = { "save", "charge", "mode", "rank" };
		// Walks the tabs from last to first, so the tag found at each index also confirms the
		// order in which the tabs were added.
		for (int i = 3; i >= 0; i--) {
			tabs.setCurrentTab(i);
			assertEquals(tags[i], tabs.getCurrentTabTag());
		}
	}
}
