package com.xiaomi.billingclient;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Xiaomi billing library (not served by any registry): IBillingManager, the
 * interface of the store app's billing service. Every answer comes back through a d_2 callback.
 */
public interface c extends IInterface {
    String DESCRIPTOR = "com.xiaomi.billingclient.IBillingManager";

    /** the plugin version of the service */
    int a() throws RemoteException;

    /** sendNetData: the service requests url with param and answers the reply text */
    void a(String param, String url, d_2 callback) throws RemoteException;

    /** params {skuType, skus[]}; answers {skus[...]} */
    void querySkuDetails(String params, d_2 callback) throws RemoteException;

    /** answers {purchases[...]} of the given type */
    void queryPurchases(String skuType, d_2 callback) throws RemoteException;

    /** params {sku, skuType, obfuscatedAccountId, obfuscatedProfileId}; answers the purchase */
    void launchBillingFlow(String params, d_2 callback) throws RemoteException;

    void consume(String purchaseToken, d_2 callback) throws RemoteException;

    /** answers the store account's login data */
    void login(d_2 callback) throws RemoteException;
}
