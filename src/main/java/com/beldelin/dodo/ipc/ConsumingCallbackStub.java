/*
 * Receiving base for IConsumingCallback: onTransact checks the interface token and unpacks the
 * argument. It then calls onDataReceived or onStateChanged on the subclass and writes an empty
 * success reply. asInterface returns null for a null binder, the local object for an in-process
 * binder, and a ConsumingCallbackProxy otherwise.
 */
package com.beldelin.dodo.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConsumingCallbackStub extends Binder implements
		IConsumingCallback {

	private static final String DESCRIPTOR = "com.beldelin.dodo.ipc.IConsumingCallback";

	/**
	 * Data is numbered first (offset 0) and state second (offset 1); the proxy takes these values
	 * from here, so both sides stay in step.
	 */
	static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_onDataReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

	public ConsumingCallbackStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IConsumingCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IConsumingCallback) {
			return (IConsumingCallback) iin;
		}
		return new ConsumingCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_onDataReceived: {
			data.enforceInterface(DESCRIPTOR);
			// Yields null when the sender wrote a null array.
			final byte[] _arg0 = data.createByteArray();
			onDataReceived(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onStateChanged: {
			data.enforceInterface(DESCRIPTOR);
			final boolean _arg0 = (0 != data.readInt()) ? true : false;
			onStateChanged(_arg0);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

}
