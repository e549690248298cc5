/*
 * Callback that TabController fires with the new and the prior tab index; prior may be -1.
 */
package com.beldelin.dodo.ui.view;

public interface OnTabChangeListener {
    void onTabChanged(int selectedIndex, int previousSelectedIndex);
}
