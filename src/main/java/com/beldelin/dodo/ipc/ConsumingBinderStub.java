/*
 * Server-side base for IConsumingBinder: subclasses implement consume, registerCallback and
 * unregisterCallback, and onTransact decodes incoming transactions into those calls. asInterface
 * returns the local object when the binder lives in this process and otherwise wraps it in
 * ConsumingBinderProxy. The proxy reads its transaction codes from this class, so both sides use
 * the same numbers.
 */
package com.beldelin.dodo.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConsumingBinderStub extends Binder implements IConsumingBinder {

	private static final String DESCRIPTOR = "com.beldelin.dodo.ipc.IConsumingBinder";

	public ConsumingBinderStub() {
		// Registers this object under the descriptor so queryLocalInterface in asInterface can
		// return it directly instead of a proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IConsumingBinder asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IConsumingBinder) {
			return (IConsumingBinder) iin;
		}
		return new ConsumingBinderProxy(obj);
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
		case TRANSACTION_consume: {
			// Rejects parcels whose interface token differs from the descriptor before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			this.consume();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unRegisterCallback: {
			data.enforceInterface(DESCRIPTOR);
			IConsumingCallback _arg0;
			_arg0 = ConsumingCallbackStub
					.asInterface(data.readStrongBinder());
			this.unregisterCallback(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_registerCallback: {
			data.enforceInterface(DESCRIPTOR);
			IConsumingCallback _arg0;
			_arg0 = ConsumingCallbackStub
					.asInterface(data.readStrongBinder());
			this.registerCallback(_arg0);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	static final int TRANSACTION_consume = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_unRegisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
