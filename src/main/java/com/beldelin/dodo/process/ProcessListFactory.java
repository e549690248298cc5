/*
 * Maps an integer type to one of the cached process list variants: 1 gives the common list, 2 the
 * basic list and 0 the extended list.
 */
package com.beldelin.dodo.process;

import android.content.Context;

public class ProcessListFactory {

	public static AppProcessList create(Context context, int type) {
		AppProcessList processList = null;
		switch(type) {
		case 1:
			processList = CommonProcessList.getInstance(context);
			break;
		case 2:
			processList = BasicProcessList.getInstance(context);
			break;
		case 0:
			processList = ExtendedProcessList.getInstance(context);
			break;
		}
		// Any type other than 0, 1 or 2 leaves processList null, so the caller receives null.
		return processList;
	}
}
