/*
 * Client-side proxy for IConsumingCallback, used when asInterface receives a binder from another
 * process. Each method marshals its argument (a boolean as an int, a byte array as is), performs a
 * synchronous transaction and recycles both Parcels. The interface methods declare no checked
 * exception, so a RemoteException is rethrown unchecked through sneakyThrow.
 */
package com.beldelin.dodo.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ConsumingCallbackProxy implements IConsumingCallback {

	private final static String DESCRIPTOR = "com.beldelin.dodo.ipc.IConsumingCallback";
	private IBinder mRemote;

	ConsumingCallbackProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void onStateChanged(boolean noData) {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Encoded as 1 for true and 0 for false; the stub treats any nonzero value as true.
			_data.writeInt(noData ? 1 : 0);
			mRemote.transact(
					ConsumingCallbackStub.TRANSACTION_onStateChanged, _data,
					_reply, 0);
			_reply.readException();

		} catch (RemoteException e) {
			// sneakyThrow never returns; the throw keyword only tells the compiler that this path
			// ends.
			throw sneakyThrow(e);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onDataReceived(byte[] data) {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeByteArray(data);
			mRemote.transact(ConsumingCallbackStub.TRANSACTION_onDataReceived,
					_data, _reply, 0);
			_reply.readException();

		} catch (RemoteException e) {
			throw sneakyThrow(e);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	// Passes the remote failure on although the interface methods declare no checked exception
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
