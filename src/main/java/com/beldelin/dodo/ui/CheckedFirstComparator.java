/*
 * Orders AppInfo items so checked ones come before unchecked ones; items with the same flag
 * compare as equal.
 */
package com.beldelin.dodo.ui;

import com.beldelin.dodo.stats.AppInfo;

import java.util.Comparator;

class CheckedFirstComparator implements Comparator {

	final WhiteListActivity activity;

	CheckedFirstComparator(WhiteListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns -1 when only the first is checked, 1 when only the second is, and 0 otherwise. Under
	 * a stable sort, each group keeps its prior order.
	 */
	public int compareChecked(AppInfo inf1, AppInfo inf2) {
		if (inf1.checked && !inf2.checked) {
			return -1;
		} else if (!inf1.checked && inf2.checked) {
			return 1;
		} else {
			return 0;
		}
	}

	/*
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object object1, Object object2) {
		return compareChecked((AppInfo) object1, (AppInfo) object2);
	}
}
