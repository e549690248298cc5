package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * A fragment activity that builds its content in initContentView while it is created and passes
 * activity results on to its fragments.
 */
public abstract class BaseContentActivity extends FragmentActivity {

	protected abstract void initContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request a fragment started carries the fragment's index in the upper 16 bits and goes
		// back to that fragment only.
		if ((requestCode >> 16) != 0) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
