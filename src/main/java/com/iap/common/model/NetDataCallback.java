package com.iap.common.model;

import android.util.Log;

import com.iap.common.listener.ResponseCallback;
import com.xiaomi.billingclient.d_2;

import org.json.JSONException;

/**
 * @desc : 客户端配置的回调
 * Receives the reply to the client config request ({code, data, desc}); its data is the
 * floating config, kept by the client, which then starts the floating ball when it can.
 */
public final class NetDataCallback extends d_2 implements ResponseCallback {
    public final BillingClientBase billing;

    public NetDataCallback(BillingClientBase billingClientBase) {
        this.billing = billingClientBase;
    }

    @Override
    public final void a(String response) {
        try {
            PurchaseParser.parseResponse(this, response);
        } catch (JSONException e) {
            onFailure(6, e.getMessage());
        }
    }

    @Override
    public final void a(int code, String msg) {
        onFailure(code, msg);
    }

    @Override
    public final void onSuccess(String config) {
        billing.handler.post(() -> {
            billing.floatingConfig = config;
            billing.bindFloating();
        });
    }

    @Override
    public final void onFailure(int code, String msg) {
        Log.d(billing.tag, "sendNetData fail = " + code + " " + msg);
    }
}
