package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.iap.common.model.BillingClientImpl;
import com.iap.common.model.BillingHolder;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 * A thin face of com.iap's shared client (BillingHolder.instance): every call runs through it.
 */
public final class BillingClient {
    private final BillingClientImpl client = BillingHolder.instance;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        client.startConnection(listener);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        client.querySkuDetailsAsync(params.skuType, params.skusList, listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        client.queryPurchasesAsync(skuType, listener);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.skuDetails;
        client.launchBillingFlow(activity, skuDetails.getSku(), skuDetails.getType(),
                params.obfuscatedAccountId, params.getObfuscatedProfileId());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        client.consumeAsync(purchaseToken, listener);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingHolder.instance.context = context;
            BillingHolder.instance.purchasesUpdatedListener = listener;
            return new BillingClient();
        }
    }
}
