package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Xiaomi billing library (not served by any registry): the callback binder the
 * client hands to the service. a(String) is the success with its data, a(int, String) the
 * failure with code and message.
 */
public abstract class d_2 extends Binder {
    public static final String DESCRIPTOR = "com.xiaomi.billingclient.IBillingCallback";
    static final int SUCCESS = FIRST_CALL_TRANSACTION;
    static final int FAILURE = FIRST_CALL_TRANSACTION + 1;

    public abstract void a(String data);

    public abstract void a(int code, String msg);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == SUCCESS) {
            data.enforceInterface(DESCRIPTOR);
            a(data.readString());
        } else if (code == FAILURE) {
            data.enforceInterface(DESCRIPTOR);
            a(data.readInt(), data.readString());
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) reply.writeNoException();
        return true;
    }

    /**
     * Service side: answers a callback received as a binder, with data or (code != 0) a failure.
     */
    public static void send(IBinder callback, int code, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code != 0) data.writeInt(code);
            data.writeString(text);
            callback.transact(code == 0 ? SUCCESS : FAILURE, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
