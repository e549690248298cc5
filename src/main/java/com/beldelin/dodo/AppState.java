/*
 * Process-wide mutable statics, not persisted, so each new process starts from these initial
 * values.
 */
package com.beldelin.dodo;

import java.util.List;

public class AppState {
	public static int selectedMode = -1;

	public static List pendingActions;

	public static int minChargeSeconds = 2 * 60;

	public static int editedModeType = 0;
	public static int maxRetries = 3;
}
