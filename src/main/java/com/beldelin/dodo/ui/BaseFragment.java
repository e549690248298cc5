/*
 * Base fragment that keeps two lifecycle flags for subclasses: viewCreated is true between
 * onCreateView and onDestroyView, and resumed is true between onResume and onPause. The other
 * overrides only call through.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

	protected boolean resumed = false;
	protected boolean viewCreated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view. A subclass that overrides this must call super, or viewCreated stays
		// false.
		viewCreated = true;
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
