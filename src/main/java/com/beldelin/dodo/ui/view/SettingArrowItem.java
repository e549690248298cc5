/*
 * A settings row inflated from a layout with name, summary and value text views. It keeps a
 * checked flag that becomes on/off value text only when refreshValue is called.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;

public class SettingArrowItem extends LinearLayout {

	protected boolean checked;

	public SettingArrowItem(Context context) {
		this(context, null);
	}

	public SettingArrowItem(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		LayoutInflater.from(context).inflate(R.layout.setting_arrow_item, this);
	}
	
	/**
	 * setChecked only stores the flag, so refreshValue must be called afterward for the value text
	 * to change.
	 */
	public void refreshValue() {
		if (checked) {
			setValue(R.string.preferences_on);
		} else {
			setValue(R.string.preferences_off);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The row becomes focusable and clickable after inflation, so it takes taps and focus as a
		// whole.
		setFocusable(true);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setTitleName(CharSequence name) {
		TextView textview = (TextView) findViewById(R.id.name);
		// Each setter shows its text view before setting the text, so a field hidden in the layout
		// appears once it is given content.
		if (textview.getVisibility() != View.VISIBLE) {
			textview.setVisibility(View.VISIBLE);
		}

		if (textview != null) {
			textview.setText(name);
		}
	}

	public void setTitleSummary(CharSequence summary) {
		TextView textView = (TextView) findViewById(R.id.summary);
		if (textView.getVisibility() != View.VISIBLE) {
			textView.setVisibility(View.VISIBLE);
		}

		if (textView != null) {
			textView.setText(summary);
		}
	}

	/**
	 * update the text of the value from a string resource, e.g. its on/off text
	 * @param resid
	 */
	public void setValue(int resid) {
		// The value text comes from a string resource id, as used by refreshValue for the on/off
		// strings.
		TextView textview = (TextView) findViewById(R.id.value);
		if (textview.getVisibility() != View.VISIBLE) {
			textview.setVisibility(View.VISIBLE);
		}

		if (textview != null) {
			textview.setText(resid);
		}
	}
}
