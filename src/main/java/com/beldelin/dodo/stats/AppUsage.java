/*
 * Per-app usage record holding a label, package, uid, selection flag, memory, and received and
 * sent byte counts, with the icon held softly. sortByMemory orders a list of these records by
 * memory.
 */
package com.beldelin.dodo.stats;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUsage {
    public String label;
    public String packageName;

    public int uid;
    public boolean checked;
    /**
     * The icon may be reclaimed at any time, so getIcon can return null even after setIcon.
     */
    private SoftReference iconRef;
    public double memory;
    public long rxBytes;
    public long txBytes;

    /**
     * Sorts in place, highest memory first. Equal amounts compare as 0, and Collections.sort is
     * stable, so ties keep their current order. Elements must be AppUsage.
     */
    public static void sortByMemory(List list) {
        Collections.sort(list, new Comparator<AppUsage>() {

            @Override
            public int compare(AppUsage b1, AppUsage b2) {
                // The operands are reversed to give descending order, so 30.5 sorts ahead of 12.0.
                if (b2.memory > b1.memory) {
                    return 1;
                } else if (b2.memory < b1.memory) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    public Drawable getIcon() {
        if (iconRef != null) {
            return (Drawable) iconRef.get();
        }

        return null;
    }

    /**
     * A null icon leaves any previous reference in place.
     */
    public void setIcon(Drawable icon) {
        if (icon != null) {
            iconRef = new SoftReference(icon);
        }
    }
}
