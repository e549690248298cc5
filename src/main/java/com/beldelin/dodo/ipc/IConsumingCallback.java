/*
 * Callback interface that carries state changes and received byte arrays back to a registered
 * listener.
 */
package com.beldelin.dodo.ipc;

import android.os.IInterface;

public interface IConsumingCallback extends IInterface{

	void onStateChanged(boolean noData);

	void onDataReceived(byte[] data);
	
}
