/*
 * Callback taking a setting item view and its checked flag.
 */
package com.beldelin.dodo.ui.view;

public interface ItemCheckListener {
	public void onItemChecked(AdvancedSettingItemView itemView,boolean checked);
}
