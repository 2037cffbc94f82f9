package com.xiaomi.billingclient;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the store app's billing service (a billing service is not rebuilt). It answers
 * the IBillingManager calls from what it holds: a SKU catalogue, the owned purchases, a client
 * config and a store account, all empty unless code among the tests (or the example) sets them.
 * A purchase is answered as cancelled (code 1) unless such code set {@link #payNext}; nothing is
 * paid by the stand-in itself. Under Robolectric, hand {@link #binder} to
 * ShadowApplication.setComponentNameAndServiceForBindService.
 */
public final class BillingService extends Service {
    public static final int PLUGIN_VERSION = 113;
    /** SKU details objects as the service answers them ({sku, type, title, price, ...}) */
    public static final JSONArray skus = new JSONArray();
    /** purchases the user owns, as the service answers them */
    public static final JSONArray owned = new JSONArray();
    /** reply to the client config request (floating ball and popups); none unless set */
    public static String clientConfig = "";
    /** login data of the store account; null: not signed in */
    public static String account;
    /** set by a test: the next purchase is paid */
    public static boolean payNext;

    public static final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < b_2.a || code > b_2.LOGIN) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(c.DESCRIPTOR);
            if (code == b_2.a) {
                reply.writeNoException();
                reply.writeInt(PLUGIN_VERSION);
                return true;
            }
            String[] args = data.createStringArray();
            IBinder callback = data.readStrongBinder();
            reply.writeNoException();
            int result = 0;
            String text;
            try {
                synchronized (BillingService.class) {
                    switch (code) {
                        case b_2.SEND_NET_DATA:
                            text = new JSONObject().put("code", 0).put("data", clientConfig.isEmpty() ? null : new JSONObject(clientConfig)).toString();
                            break;
                        case b_2.QUERY_SKU_DETAILS:
                            text = new JSONObject().put("skus", skuDetails(new JSONObject(args[0]))).toString();
                            break;
                        case b_2.QUERY_PURCHASES:
                            text = new JSONObject().put("purchases", owned).toString();
                            break;
                        case b_2.LAUNCH_BILLING_FLOW:
                            if (payNext) {
                                payNext = false;
                                JSONObject purchase = newPurchase(new JSONObject(args[0]));
                                owned.put(purchase);
                                text = purchase.toString();
                            } else {
                                result = 1;
                                text = "user canceled";
                            }
                            break;
                        case b_2.CONSUME:
                            text = "";
                            if (!remove(args[0])) {
                                result = 8;
                                text = "item not owned";
                            }
                            break;
                        default:
                            text = account;
                            if (account == null) {
                                result = 1;
                                text = "not signed in";
                            }
                    }
                }
            } catch (JSONException e) {
                result = 6;
                text = "bad request: " + e.getMessage();
            }
            d_2.send(callback, result, text);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static JSONArray skuDetails(JSONObject params) {
        JSONArray asked = params.optJSONArray("skus");
        JSONArray found = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            for (int j = 0; j < skus.length(); j++) {
                JSONObject sku = skus.optJSONObject(j);
                if (sku != null && sku.optString("sku").equals(asked.optString(i))) found.put(sku);
            }
        }
        return found;
    }

    private static JSONObject newPurchase(JSONObject params) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject()
                .put("orderId", "MI" + now)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("purchaseState", 0)
                .put("acknowledged", false)
                .put("purchaseTime", String.valueOf(now))
                .put("quantity", 1)
                .put("signature", "")
                .put("obfuscatedAccountId", params.optString("obfuscatedAccountId"))
                .put("obfuscatedProfileId", params.optString("obfuscatedProfileId"))
                .put("skus", new JSONArray().put(new JSONObject().put("id", params.optString("sku"))));
    }

    private static boolean remove(String purchaseToken) {
        for (int i = 0; i < owned.length(); i++) {
            JSONObject purchase = owned.optJSONObject(i);
            if (purchase != null && purchase.optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }
}
