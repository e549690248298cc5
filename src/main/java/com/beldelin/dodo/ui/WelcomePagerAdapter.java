/*
 * Pager adapter over a fixed list of prebuilt page views. Each page view is also its own key
 * object. A null list gives zero pages.
 */
package com.beldelin.dodo.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class WelcomePagerAdapter extends PagerAdapter {

	final WelcomeActivity activity;
	private ArrayList pages;

	public WelcomePagerAdapter(WelcomeActivity activity, ArrayList pages) {
		this.activity = activity;
		this.pages = pages;		
	}

	@Override
	public int getCount() {
		
		return (pages != null) ? pages.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView((View) pages.get(position), 0);

		return pages.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pages.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
}
