/*
 * No-argument callback that TabController calls for taps on a disabled strip.
 */
package com.beldelin.dodo.ui.view;

public interface OnEditModeClickListener {
    void onEditModeClick();
}
