/*
 * Binder interface that asks the remote side to consume and manages callback registration; every
 * call may throw RemoteException.
 */
package com.beldelin.dodo.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IConsumingBinder extends IInterface {

	void consume() throws RemoteException;

	void unregisterCallback(IConsumingCallback cb) throws RemoteException;

	void registerCallback(IConsumingCallback cb) throws RemoteException;

}
