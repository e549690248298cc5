/*
 * Client-side Binder proxy for IConsumingBinder, returned by ConsumingBinderStub.asInterface when
 * the binder belongs to another process. Each call obtains two Parcels, writes the interface token
 * and any callback's binder, and sends a synchronous transaction using the stub's code. It then
 * rethrows any exception written into the reply and recycles both Parcels in a finally block.
 */
package com.beldelin.dodo.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ConsumingBinderProxy implements IConsumingBinder {

	private IBinder mRemote;

	ConsumingBinderProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Must equal the stub's descriptor, or enforceInterface on the receiving side rejects the
	 * call.
	 */
	private static final String DESCRIPTOR = "com.beldelin.dodo.ipc.IConsumingBinder";

	@Override
	public void consume() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(ConsumingBinderStub.TRANSACTION_consume, _data,
					_reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void unregisterCallback(IConsumingCallback cb)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// A null callback is sent as a null binder, which the stub's asInterface turns back
			// into null.
			_data.writeStrongBinder((cb != null ? (cb.asBinder()) : null));
			mRemote.transact(ConsumingBinderStub.TRANSACTION_unRegisterCallback,
					_data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void registerCallback(IConsumingCallback cb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeStrongBinder((cb != null ? (cb.asBinder()) : null));
			mRemote.transact(ConsumingBinderStub.TRANSACTION_registerCallback,
					_data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
