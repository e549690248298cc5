/*
 * One rank-list row built around a BatterySipper. The constructor sets packageName to the sipper's
 * name and calls resolveSipper, which fills label and icon from the cache or posts this item to
 * the loader; run then calls resolveSipperLabel. Two items are equal when their uids match, and
 * hashCode also uses only the uid.
 */
package com.beldelin.dodo.ui;

import android.graphics.drawable.Drawable;

import com.beldelin.dodo.ipc.BatterySipper;
import com.beldelin.log.Logger;

class SipperItem implements Runnable {

    final RankFragment fragment;
    BatterySipper sipper;
    String packageName;
    String label;
    Drawable icon;

    public SipperItem(RankFragment fragment, BatterySipper sipper) {
        this.fragment = fragment;
        this.sipper = sipper;
        packageName = sipper.name;
        // Called last, because resolveSipper reads sipper and may overwrite packageName.
        fragment.resolveSipper(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        SipperItem other = (SipperItem) o;
        if (sipper.uid != other.sipper.uid)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 31 + sipper.uid;
    }

    @Override
    public void run() {
        Logger.debug("DisplaySipper", Thread.currentThread().getName());
        fragment.resolveSipperLabel(this);
    }

}
