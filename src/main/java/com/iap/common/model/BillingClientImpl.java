/*
 * Client side of the billing flow: parses JSON answers from the billing service into SKU and
 * purchase objects. It delivers each result to the listener the app registered by posting onto the
 * inherited handler. A result whose listener is null is dropped. All results come from one shared
 * BillingResult.Builder. After SKU details are delivered, the first eligible floating popup may
 * also be shown.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.apiHelper.IPurchase;
import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatViewConfig;
import com.iap.common.floating.model.FloatingManager;
import com.iap.common.util.ActivityUtils;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 对外提供购买BillingClientImpl实例
 */
public final class BillingClientImpl extends BillingClientBase {

    /**
     * Listeners set by the app; any may be null, in which case the matching result is dropped.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener;
    public SkuDetailsResponseListener skuDetailsListener;
    public PurchasesResponseListener purchasesListener;
    public ConsumeResponseListener consumeListener;
    public AcknowledgePurchaseResponseListener acknowledgeListener;
    public BillingClientStateListener billingStateListener;
    /**
     * Reused for every result; each use sets both code and message before build(), so nothing
     * carries over from an earlier result.
     */
    public final BillingResult.Builder resultBuilder = BillingResult.newBuilder();

    @Override
    public final void parseSkuDetails(final String responseMsg) {
        // The result is fixed as success before parsing, so a parse failure is still reported with
        // code 0 together with the SKUs parsed before it.
        final BillingResult billingResult = resultBuilder.setResponseCode(0).setDebugMessage("query sku success").build();
        final List skuDetails;
        // When the message is empty, an immutable empty list is delivered.
        if (ActivityUtils.isEmpty(responseMsg)) {
            skuDetails = Collections.emptyList();
        } else {
            ArrayList<ISkuDetails> skuDetailsList = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(responseMsg);
                // getJSONArray throws when "skus" is missing or not an array; the catch then
                // delivers an empty list.
                JSONArray skus = data.getJSONArray("skus");
                for (int i = 0; i < skus.length(); i++) {
                    JSONObject purchaseJSON = skus.getJSONObject(i);
                    // Each SKU is created by reflection from the library SkuDetails class and
                    // filled through ISkuDetails setters; absent keys become empty strings.
                    ISkuDetails skuInstance = SkuDetails.class.newInstance();
                    skuInstance.setTitle(purchaseJSON.optString("title"));
                    skuInstance.setSku(purchaseJSON.optString("sku"));
                    skuInstance.setPrice(purchaseJSON.optString("price"));
                    skuInstance.setType(purchaseJSON.optString("type"));
                    skuInstance.setIconUrl(purchaseJSON.optString("iconUrl"));
                    skuInstance.setDescription(purchaseJSON.optString("description"));
                    skuInstance.setPriceRegion(purchaseJSON.optString("priceRegion"));
                    skuInstance.setOriginalPrice(purchaseJSON.optString("originalPrice"));
                    skuInstance.setOriginalPriceAmountMicros(purchaseJSON.optString("originalPriceAmountMicros"));
                    skuInstance.setPriceAmountMicros(purchaseJSON.optString("priceAmountMicros"));
                    skuInstance.setPriceCurrencyCode(purchaseJSON.optString("priceCurrencyCode"));
                    // Offer parsing adds one-time and subscription offers when present; if the
                    // subscription parser throws, this SKU is not added and the loop ends.
                    PurchaseParser.parseOneTimePurchaseOffer(skuInstance, purchaseJSON);
                    PurchaseParser.parseSubscriptionOffers(skuInstance, purchaseJSON);
                    skuDetailsList.add(skuInstance);
                }
            } catch (Exception e) {
                // Any exception, reflection errors included, is only logged, and the partial list
                // is still delivered.
                Log.d("h", "parseSkuDetails fail ： " + e.getMessage());
            }
            skuDetails = skuDetailsList;
        }
        postSkuDetails(billingResult, skuDetails);
    }

    @Override
    public final void parseQueryPurchases(String responseMsg) {
        // As with SKUs, the result is success regardless of parse errors.
        final BillingResult billingResult = resultBuilder.setResponseCode(0).setDebugMessage("query purchases success").build();
        ArrayList<IPurchase> purchaseList = new ArrayList<>();
        if (!ActivityUtils.isEmpty(responseMsg)) {
            try {
                JSONObject data = new JSONObject(responseMsg);
                JSONArray purchaseJSONPool = data.getJSONArray("purchases");
                for (int i = 0; i < purchaseJSONPool.length(); i++) {
                    // Non-object entries are skipped instead of aborting the loop.
                    JSONObject purchaseParams = purchaseJSONPool.optJSONObject(i);
                    if (purchaseParams == null) continue;
                    // The object is re-serialized because parsePurchase takes a string.
                    IPurchase purchase = PurchaseParser.parsePurchase(purchaseParams.toString());
                    purchaseList.add(purchase);
                }
            } catch (JSONException | IllegalAccessException | InstantiationException e) {
                Log.d("h", "parseQueryPurchases fail ： " + e.getMessage());
            }
        }
        // Reached in every case, with an empty list when the message is empty or the top-level
        // parse fails.
        postQueryPurchases(billingResult, purchaseList);
    }

    @Override
    public final void checkAlreadyConnected() {
        Log.d(tag, "alreadyConnected");
        // Reports setup finished with code 0 without binding again, posted so the listener runs on
        // the handler's thread.
        if (billingStateListener != null) {
            handler.post(this::notifyBillingSetupFinished);
        }
    }

    /**
     * 查询skuDetail消息-入口
     */
    public final void postSkuDetails(BillingResult billingResult, List skuDetailsList) {
        if (skuDetailsListener == null) return;
        // Both delivery and the popup check run on the handler's thread.
        handler.post(() -> notifySkuDetailsResponse(billingResult, skuDetailsList));
    }

    /**
     * 查询订单消息
     *
     * @param billingResult   结果
     * @param purchases       列表
     */
    public final void postQueryPurchases(final BillingResult billingResult, final List purchases) {
        if (purchasesListener == null) return;
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(billingResult, purchases));
    }

    /**
     * 确认订单消息
     *
     * @param billingResult   结果
     */
    public final void postAcknowledgeResult(final BillingResult billingResult) {
        if (acknowledgeListener == null) return;
        handler.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(billingResult));
    }

    /**
     * 消耗订单消息
     *
     * @param billingResult   结果
     */
    public final void postConsumeResult(final BillingResult billingResult, final String purchaseToken) {
        // The consume callbacks send the stored token on success and an empty string on failure.
        if (consumeListener == null) return;
        handler.post(() -> consumeListener.onConsumeResponse(billingResult, purchaseToken));
    }

    /**
     * Dereferences billingStateListener directly; in this class it is only reached through
     * checkAlreadyConnected after that method's null check.
     */
    public final void notifyBillingSetupFinished() {
        billingStateListener.onBillingSetupFinished(resultBuilder.setResponseCode(0).setDebugMessage("Service connection is valid. No need to reConnect").build());
    }

    public final void postPurchasesUpdated(final int responseCode, final String data) {
        // Unlike the other post methods, this one posts without a listener check;
        // notifyPurchasesUpdated does that check on the handler's thread.
        handler.post(() -> notifyPurchasesUpdated(responseCode, data));
    }

    /**
     * @param skuDetails  商品列表
     */
    public final void notifySkuDetailsResponse(BillingResult billingResult, List skuDetails) {
        skuDetailsListener.onSkuDetailsResponse(billingResult, skuDetails);
        // plugin support
        if (pluginVersion >= 113 && floatingActivity != null && !FloatingManager.instance.suppressShow) {
            FloatViewConfig config = FloatingManager.instance.config;
            if (config != null) {
                FloatingManager.instance.showFirstEligiblePopup(config.pullSkuPopups);
            }
        }
    }

    /**
     * 返回购买结果
     *
     * @param responseCode         response
     * @param data   msg
     */
    public final void notifyPurchasesUpdated(int responseCode, String data) {
        if (this.purchasesUpdatedListener != null) {
            // On success the message is the purchase the service answered.
            ArrayList purchases = new ArrayList();
            // Only code 0 parses a purchase from data; any other code delivers an empty list.
            // Either way data also becomes the debug message, so a code-0 purchase JSON yields a
            // one-element list and the same JSON as message.
            if (responseCode == 0) PurchaseParser.parsePaymentPurchase(purchases, data);
            this.purchasesUpdatedListener.onPurchasesUpdated(this.resultBuilder.setResponseCode(responseCode).setDebugMessage(data).build(), purchases);
        }
    }
}
