package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.easy.battery.doctor.R;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments shown in the container given to setup. A tab of higher
 * position slides in from the right and pushes the old one out to the left, a lower one the other
 * way; the fragments (AnimatedFragment) serve these animations.
 */
public class AnimFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	private Context context;

	private FragmentManager fragmentManager;

	private int containerId;

	private TabInfo lastTab;

	/**
	 * Fragment transactions wait until the host is attached to the window.
	 */
	private boolean attached;

	public AnimFragmentTabHost(Context context) {
		super(context);
		setOnTabChangedListener(this);
	}

	public AnimFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTabChangedListener(this);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
	}

	/**
	 * Tabs are counted in the order they are added, so add them in the order of their positions.
	 */
	public void addTab(TabSpec tabSpec, Class clazz, Bundle args, int position) {
		// The tab's own content is an empty view; the fragment is the real content.
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		tabs.add(new TabInfo(tabSpec.getTag(), clazz, args, position));
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTag = getCurrentTabTag();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Takes over fragments the manager restored; all but the current tab's are detached.
		for (TabInfo tab : tabs) {
			tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTag)) {
					lastTab = tab;
				} else {
					ft.detach(tab.fragment);
				}
			}
		}
		attached = true;
		doTabChanged(currentTag, ft);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (attached) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			doTabChanged(tabId, ft);
			ft.commit();
		}
	}

	private void doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : tabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		if (newTab == null || newTab == lastTab) {
			return;
		}
		if (lastTab != null) {
			if (newTab.compareTo(lastTab) > 0) {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			if (lastTab.fragment != null) {
				ft.detach(lastTab.fragment);
			}
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(context, newTab.clazz.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
	}
}
