/*
 * Gives fragments a per-resource-id cache of transition animations and pads the root view's top by
 * the status bar height once the activity exists. onCreateAnimation reads and fills the static
 * cache. onDestroy empties it.
 */
package com.beldelin.dodo.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.beldelin.dodo.analytics.DisplayUtils;

/**
 * 
 * 提供一些处理动画的方法
 * 
 */
public class AnimatedFragment extends BaseFragment {

	/**
	 * Shared by all instances and keyed by animation resource id, so one Animation object is
	 * reused per id until onDestroy() clears it.
	 */
	private static SparseArray animationCache;

	static {
		animationCache = new SparseArray(4);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A hit returns the cached Animation. A miss loads it, falling back to super when loading
		// throws. A null result is not cached, so the next call tries again.
		Animation anim = (Animation) animationCache.get(nextAnim);
		if (anim == null) {
			try {
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			} catch (Exception e) {
				anim = super.onCreateAnimation(transit, enter, nextAnim);
			}
			if (anim != null) {
				animationCache.put(nextAnim, anim);
			}
		}
		return anim;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
		getView().setPadding(0, statusBarHeight, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is static, so destroying any one instance clears it for every other instance
		// too.
		animationCache.clear();
	}

}
