/*
 * Setting row showing a title, a summary and an icon chosen from two separate fields. The checked
 * flag picks the on or off icon through updateSwitchIcon and toggle. refreshState instead picks
 * the icon from the selected int and ties clickability and title colour to the low-battery switch
 * setting. setChecked and setSelected only store values, so the icon changes only when
 * updateSwitchIcon, toggle or refreshState runs next.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.AppSettings;

public class SettingSwitchItem extends LinearLayout {

	/**
	 * Drives the on/off icon; it starts false.
	 */
	protected boolean checked;
	/**
	 * refreshState compares this with 1; any other value, including the starting 0, shows the
	 * not-selected icon.
	 */
	protected int selected = 0;
	
	public SettingSwitchItem(Context context) {
		super(context);
	}

	public SettingSwitchItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.setting_switch_item, this);
	}

	public boolean isChecked() {
		return checked;
	}

	public void updateSwitchIcon() {
		if(checked){
			setSwitchIcon(R.drawable.setting_on);
		} else {
			setSwitchIcon(R.drawable.setting_off);
		}
	}

	public void refreshState(){
		if(selected == 1){
			setSwitchIcon(R.drawable.setting_selected);
		} else {
			setSwitchIcon(R.drawable.setting_not_selected);
		}
		TextView text = (TextView) findViewById(R.id.swith_name);
        // When the low-battery switch setting is off, the row stops taking clicks and its title
        // turns grey; otherwise clicks and the normal colour come back.
        if(!AppSettings.isLowBatterySwitch()){
            setClickable(false);
            text.setTextColor(getResources().getColor(R.color.toggle_title_grey));
        } else {
            setClickable(true);
            text.setTextColor(getResources().getColor(R.color.toggle_title_nomal));
        }
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Checked is still false at this point unless something set it earlier, so the row first
		// shows the off icon.
		updateSwitchIcon();
		setFocusable(true);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	public int getSelected(){
		return selected;
	}
	
	/**
	 * Flips checked and redraws the icon at once; selected is left as it was.
	 */
	public void toggle() {
		setChecked(!checked);
		updateSwitchIcon();
	}

	public void setSwitchIcon(int resId) {
		ImageView view = (ImageView) findViewById(R.id.swith_value);
		// The setters show their child again if it was hidden, then update it; if the child is
		// missing, the call does nothing.
		if(view != null && view.getVisibility() != VISIBLE){
			view.setVisibility(VISIBLE);
		}
		if (view != null) {
			view.setImageResource(resId);
		}
	}

    public void setSwitchSummary(CharSequence summary) {
        TextView view = (TextView) findViewById(R.id.swith_summary);
        if(view != null && view.getVisibility() != VISIBLE){
        	view.setVisibility(VISIBLE);
        }
        if (view != null) {
        	view.setText(summary);
        }
    }
    
    public void setSwitchTitleName(CharSequence name) {
        TextView view = (TextView) findViewById(R.id.swith_name);
        if(view != null && view.getVisibility() != VISIBLE){
        	view.setVisibility(VISIBLE);
        }
        if (view != null) {
        	view.setText(name);
        }
    }
}
