package com.beldelin.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application's context, reachable from anywhere once BatteryApp has attached its base.
 */
public class AppContext extends ContextWrapper {

	private static AppContext instance;

	private AppContext(Context base) {
		super(base);
	}

	public static void init(Context base) {
		instance = new AppContext(base);
	}

	public static AppContext getContext() {
		return instance;
	}

	public static AppContext get() {
		return instance;
	}
}
