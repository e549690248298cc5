/*
 * Row data that ModeListAdapter.getView fills in and ModeItemClickListener reads back from the row
 * tag to choose between the dialog and the settings screen.
 */
package com.beldelin.dodo.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ModeViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public TextView summaryView;
    public int modeId;
    public int modeType;
    final ModeFragment fragment;
    
    public ModeViewHolder(ModeFragment fragment) {
        this.fragment = fragment;
    }
}
