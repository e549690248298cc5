/*
 * Callbacks that UpgradeManager invokes with a numeric result status, or with an upgrade's
 * download url and message.
 */
package com.beldelin.dodo.update;

public interface UpgradeListener {
	public void onResult(int status);
	public void onForcedUpgrade(String url, String message);
	public void onOptionalUpgrade(String url, String message);
}
