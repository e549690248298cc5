/*
 * Base for a clickable setting toggle that shows a level through an icon, a label and its colour,
 * steps to the next level on click, and follows a StateObservable. Subclasses supply getState,
 * nextLevel, applyLevel and the icon, label and colour for each level, and they assign icon, label
 * and observable in their constructors. A click shows listener progress and can flip the icon out
 * and back in through FlipOutListener and FlipInListener. applyNext then writes the level and
 * hides progress. Reports from the observable go through onStateChanged, which redraws the view
 * and notifies LevelListeners.
 */
package com.beldelin.dodo.ui.toggle;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.setting.StateListener;
import com.beldelin.dodo.setting.StateObservable;
import com.beldelin.dodo.ui.animation.FlipAnimation;
import com.beldelin.util.AppContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseToggle implements View.OnClickListener, StateListener {
	/**
	 * Level last drawn. It starts at -1, so the first refresh redraws whenever getState returns a
	 * real level.
	 */
	private int currentState;
	protected ImageView icon;
	protected TextView label;
	protected StateObservable observable;
	/**
	 * LevelListener list created by addListener. It stays null until the first listener arrives,
	 * and both notify methods check for that.
	 */
	protected List listeners;
	protected boolean animated;
	protected boolean enabled;
	protected boolean reportEvents;
	protected Context context;
	/**
	 * Stays -1 until setType is called. onClick logs only for types 1 and 3, and WifiToggle draws
	 * white off art for type 2.
	 */
	protected int type;
	// DataToggle keeps its pre-click state here until the observed state moves away from it.
	protected int targetState;

	public void setCurrentState(int state) {
		currentState = state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public BaseToggle(View parent) {
		currentState = -1;
		animated = true;
		enabled = true;
		reportEvents = true;
		context = parent.getContext();
		parent.setClickable(true);
		parent.setOnClickListener(this);
		type = -1;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCurrentState() {
		return currentState;
	}

	abstract int getState();

	public abstract int nextLevel(int level);

	/**
	 * The state advances only if applyLevel accepts the level, but listeners get hideProgress
	 * either way.
	 */
	void applyNext() {
		// Runs directly from onClick when not animated, otherwise from FlipInListener after the
		// flip-in, and it closes the showProgress that onClick opened.
		int level = nextLevel(getCurrentState());
		if (applyLevel(level))
			setCurrentState(level);
		notifyStartEnd(false);
	}

	public PendingIntent createBroadcast(Context context, String clazz,
			String action, int id) {
		Intent myIntent = new Intent();
		myIntent.setComponent(new ComponentName(context.getPackageName(),
				clazz));
		myIntent.setAction(action);
		// Because of the click:<id> data URI, intents with different ids are unequal under
		// Intent.filterEquals, so each id gets its own PendingIntent even though the request code
		// and flags are 0.
		myIntent.setData(Uri.parse((new StringBuilder()).append("click:")
				.append(id).toString()));
		return PendingIntent.getBroadcast(context, 0, myIntent, 0);
	}

	@Override
	public void onStateChanged(StateObservable observable, Map map) {
		// Both steps run on every report. refresh redraws only on a real level change, but
		// listeners are notified every time.
		refresh();
		notifyListenersOnUi();
	}

	public synchronized void addListener(LevelListener listener) {
		if (listeners == null)
			listeners = new LinkedList();
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	protected void notifyStartEnd(boolean start) {
		if (listeners != null) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				LevelListener listener = (LevelListener) iterator.next();
				if (start)
					listener.showProgress();
				else
					listener.hideProgress();
			}
		}
	}

	abstract int getIcon(int level);

	public void refresh() {
		// getState reads the live setting, and the view changes only when that differs from the
		// cached level. For example, Wi-Fi going from -1 to 1 redraws once, and later reports of 1
		// do nothing.
		int level = getState();
		if (level != currentState) {
			currentState = level;
			int iconLevel = getIcon(getCurrentState());
			// An icon id of 0 leaves the current image in place.
			if (iconLevel != 0)
				icon.setImageResource(iconLevel);
			label.setText(getLabel(currentState));
			label.setTextColor(getColor(currentState));
		}
	}

	public synchronized void removeListener(LevelListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	abstract CharSequence getLabel(int level);

	protected void notifyListenersOnUi() {
		DisplayUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (listeners != null) {
					LevelListener listener;
					// The body fetches the next listener and the update clause then calls
					// onLevelChanged on it, so each listener is told once.
					for (Iterator iterator = listeners.iterator(); iterator.hasNext(); listener
							.onLevelChanged(BaseToggle.this))
						listener = (LevelListener) iterator.next();

				}
			}

		});
	}

	abstract int getColor(int level);

	public void register() {
		if (observable != null)
			observable.addListener(this);
	}

	public void unregister() {
		if (observable != null)
			observable.removeListener(this);
	}

	public abstract boolean applyLevel(int level);

	protected FlipAnimation createFlipOut() {
		// The pivot is the icon's centre at call time. The icon turns 0 to 90 degrees over 250 ms,
		// and fillAfter holds it edge-on until the flip-in starts.
		float centerX = (float) icon.getWidth() / 2.0F;
		float centerY = (float) icon.getHeight() / 2.0F;
		FlipAnimation rotation = new FlipAnimation(0.0F, 90F, centerX, centerY,
				10.0F, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	protected FlipAnimation createFlipIn() {
		float centerX = (float) icon.getWidth() / 2.0F;
		float centerY = (float) icon.getHeight() / 2.0F;
		FlipAnimation rotation = new FlipAnimation(-90F, 0.0F, centerX, centerY,
				10.0F, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	protected CharSequence getText(int id) {
		Context context = AppContext.getContext();
		return context.getText(id);
	}

	@Override
	public void onClick(View v) {
		// A disabled toggle ignores the click completely.
		if (enabled) {
			notifyStartEnd(true);
			// On the animated path the setting changes only after both 250 ms flips have finished.
			if (animated) {
				Animation flipOut = createFlipOut();
				flipOut.setAnimationListener(new FlipOutListener(this));
				icon.startAnimation(flipOut);
			} else {
				applyNext();
			}
			// Logging happens at click time, before the level is applied. The parameter is the
			// label for level 0, which is the same text at every level for the shown toggles.
			if (reportEvents) {
				if (this.type == 1) {
					EventLogger.logEventWithParam(false, "toggle_save", "type",
							this.getLabel(0).toString());
				} else if (this.type == 3) {
					EventLogger.logEventWithParam(false, "toggle_widget",
							"subtype", this.getLabel(0).toString());
				}
			}
		}
	}
}
