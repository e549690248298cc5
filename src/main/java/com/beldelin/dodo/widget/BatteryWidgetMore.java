/*
 * Shows a panel of controls in a full-width, non-modal window that closes when the user touches
 * outside it. onCreate sizes the window, asks for outside-touch events and wires the layout to a
 * LayoutWidgetController. When the launching intent carries source bounds, onCreate also grows the
 * panel out of those bounds. onResume registers and refreshes the controller and onPause
 * unregisters it, so it is live only while the activity is in the foreground. A back press, or
 * onClick with the main view's id, plays the enter animation in reverse before finishing.
 */
package com.beldelin.dodo.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.easy.battery.doctor.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.ui.toggle.LayoutWidgetController;
import com.beldelin.dodo.ui.toggle.SaveController;

public class BatteryWidgetMore extends Activity implements View.OnClickListener {

	private LinearLayout mainLayout;
	private SaveController controller;
	/**
	 * Holds the enter AnimationSet; it stays null when the intent has no source bounds, which
	 * makes animateOut finish at once.
	 */
	private Animation animation;
	/**
	 * Set once the reverse animation starts, so a second back press or click finishes immediately
	 * instead of restarting it.
	 */
	private boolean closing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_widget_more);
		// Full width with content height, so the panel does not cover the whole screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind, and
		// WATCH_OUTSIDE_TOUCH still delivers them here as ACTION_OUTSIDE, which onTouchEvent uses
		// to finish.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// mainLayout and the controller must be set before the animation starts on the layout and
		// before onResume calls registerAll.
		initController();
		startEnterAnimation(getIntent());
	}

	// A touch outside the window closes it at once
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue;

		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			// Closes without the reverse animation that back and click play.
			this.finish();
			retValue = true;
			break;
		default:
			retValue = super.onTouchEvent(event);
			break;
		}
		return retValue;
	}

	private void initController() {
		this.mainLayout = (LinearLayout) findViewById(R.id.main);
		this.controller = new LayoutWidgetController(mainLayout);
		this.controller.setTypeAll(3);
	}

	// Grows the panel out of the widget's bounds on the home screen
	private void startEnterAnimation(Intent i) {
		Rect r = null;
		if (i != null
				&& (r = i.getSourceBounds()) != null) {
			// Centre of the launching widget, in the screen coordinates that getSourceBounds
			// reports.
			int centerX = r.centerX();
			int centerY = r.centerY();

			Rect rect = new Rect();
			Window window = getWindow();

			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			ScaleAnimation scale = new ScaleAnimation(0f, 1.0f, 0f, 1.0f);
			scale.setDuration(250);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
			alpha.setDuration(250);
			
			// The fixed 314 by 359 dp panel size, in pixels, is used only to work out where the
			// panel's top-left corner sits.
			int dialogWidth = DisplayUtils.dpToPx(314);
			int dialogHeight = DisplayUtils.dpToPx(359); 
			// Assumes the panel is centred in the visible frame; e.g. a 1080 px frame and a 942 px
			// panel give offsetX 69, so a widget centred at x 300 starts the panel 231 px to the
			// right.
			int offsetX = (rect.width() - dialogWidth) / 2;
			int offsetY = (rect.height() - dialogHeight) / 2;
			// The panel starts shifted by the widget centre minus its own origin and slides home
			// while scale grows from 0 about its top-left corner, so it appears to grow out of the
			// widget.
			TranslateAnimation translate = new TranslateAnimation(centerX
					- offsetX, 0, centerY - offsetY, 0);
			
			translate.setDuration(250);

			// true makes all three children share the interpolator set on the AnimationSet below.
			AnimationSet a = new AnimationSet(true);
			a.addAnimation(scale);
			a.addAnimation(alpha);
			a.addAnimation(translate);
			a.setFillAfter(true);
			animation = a;

			animation.setInterpolator(new AccelerateInterpolator());
			mainLayout.startAnimation(animation);
		}
	}

	// Plays the enter animation backwards, then finishes
	private void animateOut() {
		if (animation == null || closing) {
			finish();
		} else {
			closing = true;
			// Swapping the shared interpolator runs the same set from its end state back to its
			// start, shrinking and fading the panel toward the widget.
			animation.setInterpolator(new ReverseInterpolator(this));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The activity closes only once the reversed animation has played out.
					finish();
				}
			});
			// Holds the collapsed state until finish removes the window, so the panel does not
			// flash back to full size.
			animation.setFillAfter(true);
			mainLayout.startAnimation(animation);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerAll in onResume.
		this.controller.unregisterAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.controller.registerAll();
		this.controller.refreshAll();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    EventLogger.logEventWithParam(true, "toggle_widget", "type", "more");
	  }

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after onPause has already unregistered it.
		this.controller = null;
	}

	@Override
	public void onBackPressed() {
		animateOut();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			animateOut();
			break;
		}
	}
}
