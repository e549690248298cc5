/*
 * Starts AppInitTask as soon as it is created and shows a two-page ViewPager while it runs. When
 * the task reports completion it opens MainActivity if finishOnPreload is true, which it is from
 * the start. Both pages inflate the same layout. The task's listener is cleared on completion and
 * on destroy, so this activity is no longer its listener afterwards.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.easy.battery.doctor.R;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, InitFinishedListener {
	private ViewPager pager;
	private WelcomePagerAdapter pagerAdapter;
	private View firstPage, secondPage;
	private ArrayList pages;
	private boolean finishOnPreload = true;

	/**
	 * 预加载
	 */
	private AppInitTask preloadTask;

	/*
	 * 初始化viewpager
	 */
	private void initPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		firstPage = inflater.inflate(R.layout.welocome_view01, null);
		secondPage = inflater.inflate(R.layout.welocome_view01, null);

		pager = (ViewPager) findViewById(R.id.viewPager);
		pages = new ArrayList();
		pages.add(firstPage);
		pages.add(secondPage);

		pagerAdapter = new WelcomePagerAdapter(this, pages);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(pagerAdapter);
	}

	private void goToMain() {
		Intent rootIntent = new Intent(this, MainActivity.class);

		startActivity(rootIntent);
		// Finishing keeps the welcome screen out of the back stack.
		finish();
	}

	/**
	 * APP初始化完成
	 */
	@Override
	public void onFinished() {
		// Clearing the listener and reference here leaves nothing for onDestroy to release after
		// goToMain finishes the screen.
		if (preloadTask != null) {
			preloadTask.setListener(null);
			preloadTask = null;
		}

		if (finishOnPreload) {
			goToMain();
		}
	}

	@Override
	public void onPageSelected(int i) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		preloadTask = new AppInitTask(getApplicationContext());
		preloadTask.setListener(this);
		// The task starts before the pager is built; setContentView has already run, so initPager
		// can find the pager by id.
		preloadTask.execute();

		initPager();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (preloadTask != null) {
			preloadTask.setListener(null);
			preloadTask = null;
		}
	}
}
