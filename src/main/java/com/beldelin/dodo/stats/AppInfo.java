/*
 * Snapshot of one installed app built from an ApplicationInfo. The package name, the label
 * (through AppManager's cache) and the system flag are read once, in the constructor. The icon is
 * loaded only when first asked for.
 */
package com.beldelin.dodo.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.beldelin.dodo.core.AppManager;

import java.lang.ref.SoftReference;

/**
 * app信息
 */
public class AppInfo {
    public String packageName;
    public String label;

    public boolean checked;
    public boolean system;

    /**
     * Held softly, so the icon can be reclaimed under memory pressure; loadIcon loads it again
     * after that happens.
     */
    private SoftReference iconRef;
    public ApplicationInfo info;

    public AppInfo(ApplicationInfo info) {
        load(info);
    }

    private void load(ApplicationInfo info) {
        packageName = info.packageName;
        label = AppManager.getInstance().getAppLabel(info);
        system = AppManager.getInstance().isSystemApp(info);
        this.info = info;
    }

    /**
     * Returns the icon still held by the soft reference, or loads it through AppManager. A null
     * result is not stored, so the next call tries to load it again.
     */
    public Drawable loadIcon(Context context) {
        Drawable icon = null;
        if (iconRef != null) {
            icon = (Drawable) iconRef.get();
        }
        if (icon == null) {
            icon = AppManager.getInstance().getAppIcon(info);
            if (icon != null) {
                iconRef = new SoftReference(icon);
            }
        }

        return icon;
    }
}
