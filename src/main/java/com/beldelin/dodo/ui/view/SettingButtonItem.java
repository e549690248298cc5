/*
 * Setting row view whose three setters each fill one of a name, summary and value text view from
 * an inflated layout.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;

public class SettingButtonItem extends LinearLayout {

	/**
	 * This constructor inflates no layout, so the setters find no children and do nothing unless
	 * views are added some other way.
	 */
	public SettingButtonItem(Context context) {
		super(context);
	}

	public SettingButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the row layout as children of this view, which is where the setters look up
		// their TextViews.
		LayoutInflater.from(context).inflate(R.layout.setting_button_item, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Makes the whole row one focusable, clickable target.
		setFocusable(true);
		setClickable(true);
	}

	public void setButtonName(CharSequence name) {
		TextView view = (TextView) findViewById(R.id.button_name);
		// Shows the text view again if the layout hid it, then sets the text; if the view is
		// missing, the call does nothing.
		if(view != null && view.getVisibility() != VISIBLE){
			view.setVisibility(VISIBLE);
		}
		if (view != null) {
			view.setText(name);
		}
	}

	public void setButtonSummary(CharSequence summary) {
		TextView view = (TextView) findViewById(R.id.button_summary);
		if(view != null && view.getVisibility() != VISIBLE){
			view.setVisibility(VISIBLE);
		}
		if (view != null) {
			view.setText(summary);
		}
	}

	public void setButtonValue(CharSequence value) {
		TextView view = (TextView) findViewById(R.id.button_value);
		if(view != null && view.getVisibility() != VISIBLE){
			view.setVisibility(VISIBLE);
		}
		if (view != null) {
			view.setText(value);
		}
	}
}
