package com.xiaomi.billingclient;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Xiaomi billing library (not served by any registry): the binder proxy of
 * IBillingManager (c). Each call is one transaction on the remote binder a.
 */
public final class a_2 implements c {
    public final IBinder a;

    public a_2(IBinder remote) {
        this.a = remote;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    @Override
    public int a() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            a.transact(b_2.a, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void a(String param, String url, d_2 callback) throws RemoteException {
        call(b_2.SEND_NET_DATA, callback, param, url);
    }

    @Override
    public void querySkuDetails(String params, d_2 callback) throws RemoteException {
        call(b_2.QUERY_SKU_DETAILS, callback, params);
    }

    @Override
    public void queryPurchases(String skuType, d_2 callback) throws RemoteException {
        call(b_2.QUERY_PURCHASES, callback, skuType);
    }

    @Override
    public void launchBillingFlow(String params, d_2 callback) throws RemoteException {
        call(b_2.LAUNCH_BILLING_FLOW, callback, params);
    }

    @Override
    public void consume(String purchaseToken, d_2 callback) throws RemoteException {
        call(b_2.CONSUME, callback, purchaseToken);
    }

    @Override
    public void login(d_2 callback) throws RemoteException {
        call(b_2.LOGIN, callback);
    }

    private void call(int code, d_2 callback, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(args);
            data.writeStrongBinder(callback);
            a.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
