/*
 * Label, package name and icon found for one uid and cached by RankFragment.
 */
package com.beldelin.dodo.ui;

import android.graphics.drawable.Drawable;

class SipperCacheEntry {

    String label;

    String packageName;

    Drawable icon;
    
    final RankFragment fragment;

    SipperCacheEntry(RankFragment fragment) {
        this.fragment = fragment;
    }
}
