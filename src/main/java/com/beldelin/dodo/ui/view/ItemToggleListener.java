/*
 * Callback taking a setting item view and its on/off flag.
 */
package com.beldelin.dodo.ui.view;

/**
 * Item状态切换的监听器
 *
 */
public interface ItemToggleListener {
	public void onItemToggled(AdvancedSettingItemView itemView,boolean isOn);
}
