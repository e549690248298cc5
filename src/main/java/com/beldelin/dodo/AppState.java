package com.beldelin.dodo;

import java.util.List;

public class AppState {
	/**
	 * -1 matches the default of AppPreferences.getSelectedMode.
	 */
	public static int selectedMode = -1;

	public static List items;

	/**
	 * 2 * 60 = 120.
	 */
	public static int intervalSeconds = 2 * 60;

	public static int retryCount = 0;
	public static int maxRetries = 3;
}
