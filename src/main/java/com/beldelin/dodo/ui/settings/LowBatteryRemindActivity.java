/*
 * Lets the user turn a low-battery reminder on or off and pick one of five reminder values (10,
 * 15, 20, 25 or 30), each shown as a SettingSwitchItem. onCreate finds the views, reads the saved
 * switch and value from AppSettings, sets labels and click listeners, and makes the value rows
 * unclickable when the saved switch is off. Every click first clears all value rows. A switch
 * click then toggles and saves the switch and restores the saved row; a value click saves the
 * tapped value and marks only that row. selectedValue is the screen's copy of the saved value.
 */
package com.beldelin.dodo.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.ui.BaseActivity;
import com.beldelin.dodo.ui.view.SettingSwitchItem;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryRemindActivity extends BaseActivity implements OnClickListener,TitleButtonListener{

	
	private TitleView titleView;
	
	private SettingSwitchItem switchButton;
	
	private SettingSwitchItem value10Item;
	private SettingSwitchItem value15Item;
	private SettingSwitchItem value20Item;
	private SettingSwitchItem value25Item;
	private SettingSwitchItem value30Item;
	/**
	 * Holds the value last read from or written to AppSettings; only 10, 15, 20, 25 and 30 match a
	 * row, so any other stored number leaves every row unselected.
	 */
	private int selectedValue;
	/**
	 * The five value rows in ascending order, built once in bindViews; it is null before that, and
	 * both clearSelection and onCreate iterate it.
	 */
	private List items;

	/**
	 * Must run after the five row fields are assigned, or the list would hold nulls.
	 */
	private List getValueItems(){
	    
	    final List items = new ArrayList();
        items.add(this.value10Item);
        items.add(this.value15Item);
        items.add(this.value20Item);
        items.add(this.value25Item);
        items.add(this.value30Item);
        return items;
	}
	
	/**
	 * Marks only the row matching selectedValue, e.g. 20 selects value20Item. It neither clears
	 * the other rows nor calls refreshState, so onClick clears the rows first and both callers
	 * follow it with refreshSwitches.
	 */
	private void applySelectedValue(){
	    switch(this.selectedValue){
            case 10:
                this.value10Item.setSelected(1);
                break;
            case 15:
                this.value15Item.setSelected(1);
                break;
            case 20:
                this.value20Item.setSelected(1);
                break;
            case 25:
                this.value25Item.setSelected(1);
                break;
            case 30:
                this.value30Item.setSelected(1);
                break;
        }
	}
	
	/**
	 * Called after setChecked or setSelected so the master switch and all five rows redraw their
	 * current state.
	 */
	private void refreshSwitches(){
	    this.switchButton.updateSwitchIcon();
        this.value10Item.refreshState();
        this.value15Item.refreshState();
        this.value20Item.refreshState();
        this.value25Item.refreshState();
        this.value30Item.refreshState();
    }
	
	/**
	 * Sets every row to 0 and refreshes it; onClick calls this before handling any tap, which
	 * leaves at most one row selected afterwards.
	 */
	private void clearSelection() {
	    for (SettingSwitchItem item : (List<SettingSwitchItem>) items) {
            item.setSelected(0);
            item.refreshState();
        }
	}
	
	/**
	 * onCreate runs this first because every later setup step dereferences these fields.
	 */
	public void bindViews() {
		titleView = (TitleView)findViewById(R.id.low_batter_remind_title);
		switchButton = (SettingSwitchItem)findViewById(R.id.low_battery_switchbtn);
		value10Item = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value10);
		value15Item = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value15);
		value20Item = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value20);
		value25Item = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value25);
		value30Item = (SettingSwitchItem)findViewById(R.id.low_battery_switch_value30);
		items = getValueItems();
		
	}

	public void loadState() {
		this.switchButton.setChecked(AppSettings.isLowBatterySwitch());

        this.selectedValue = AppSettings.getLowBatterySpinner();
        applySelectedValue();

        refreshSwitches();
	}

	public void bindTitles() {
		titleView.setTitle(getString(R.string.preferences_lowpower_notice_title));
		titleView.setLeftIcon(R.drawable.title_back_normal);
		switchButton.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_switch_title));
		value10Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value10));
		value15Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value15));
		value20Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value20));
		value25Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value25));
		value30Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value30));

	}

	public void bindListeners() {
		titleView.setTitleButtonClickListener(this);
		switchButton.setOnClickListener(this);
		value10Item.setOnClickListener(this);
		value15Item.setOnClickListener(this);
		value20Item.setOnClickListener(this);
		value25Item.setOnClickListener(this);
		value30Item.setOnClickListener(this);
	}
	
	@Override
    public void finish() {
		super.finish();
		// Plays the scale-down transition on every finish, including the one triggered by the
		// title bar's left button.
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	@Override
	public void onLeftButtonClick(View view) {
		finish();
	}

	@Override
	public void onRightButtonClick(View view) {
		
	}

	/**
	 * Example: tapping the 25 row clears all rows, stores 25 and selects value25Item. A tap on the
	 * master switch also clears the rows, which is why that branch calls applySelectedValue to put
	 * the saved row back.
	 */
	@Override
	public void onClick(View v) {
		    clearSelection();
		    switch (v.getId()) {
            case R.id.low_battery_switchbtn:
                this.switchButton.toggle();
                // Saved right after toggle, so the stored flag equals what the switch now shows.
                AppSettings.setLowBatterySwitch(this.switchButton.isChecked());

                applySelectedValue();
                refreshSwitches();
                break;
            case R.id.low_battery_switch_value10:
                this.selectedValue = 10;
                AppSettings.setLowBatterySpinner(this.selectedValue);


                this.value10Item.setSelected(1);
                this.value10Item.refreshState();
                break;
            case R.id.low_battery_switch_value15:
                this.selectedValue = 15;
                AppSettings.setLowBatterySpinner(this.selectedValue);

                this.value15Item.setSelected(1);
                this.value15Item.refreshState();
                break;
            case R.id.low_battery_switch_value20:
                this.selectedValue = 20;
                AppSettings.setLowBatterySpinner(this.selectedValue);

                this.value20Item.setSelected(1);
                this.value20Item.refreshState();
                break;
            case R.id.low_battery_switch_value25:

                this.selectedValue = 25;
                AppSettings.setLowBatterySpinner(this.selectedValue);

                this.value25Item.setSelected(1);
                this.value25Item.refreshState();
                break;
            case R.id.low_battery_switch_value30:

                this.selectedValue = 30;
                AppSettings.setLowBatterySpinner(this.selectedValue);

                this.value30Item.setSelected(1);
                this.value30Item.refreshState();
                break;
        }
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_battery_remind);
		bindViews();
		loadState();
		bindTitles();
		bindListeners();
		
		// Reads the saved flag again here; when it is off, none of the five value rows responds to
		// taps.
		if (!AppSettings.isLowBatterySwitch()) {
            for (SettingSwitchItem item : (List<SettingSwitchItem>) this.items) {
                item.setClickable(false);
            }
        }
	}
}
