/*
 * Static JSON parsers for the billing code. One unwraps the service's code/data/desc envelope into
 * a ResponseCallback. Others fill SKU details with one-time and subscription offers, turn a popup
 * array into FloatingPopupInfo objects, and build Purchase objects. Missing keys mostly fall back
 * to opt* defaults (empty string, 0, false); the get* calls throw instead.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.apiHelper.IPurchase;
import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatingPopupInfo;
import com.iap.common.listener.ResponseCallback;
import com.iap.common.util.ActivityUtils;
import com.xiaomi.billingclient.api.Purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 解析类
 */
public abstract class PurchaseParser {
    /**
     * Envelope code that means success.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * Throws JSONException only when the message is not a JSON object; empty input fails with code
     * 6 instead.
     */
    public static void parseResponse(ResponseCallback callback, String responseMsg) throws JSONException {
        if (ActivityUtils.isEmpty(responseMsg)) {
            callback.onFailure(6, "response data format illegal");
            return;
        }
        JSONObject json = new JSONObject(responseMsg);
        // A missing code defaults to 6, so it fails: {"code":0} with no data gives
        // onSuccess("{}"), while {"desc":"x"} gives onFailure(6, "x").
        int code = json.optInt("code", 6);
        if (code == CODE_SUCCESS) {
            JSONObject data = json.optJSONObject("data");
            // Absent or non-object data becomes an empty object, so success always passes a JSON
            // object string.
            if (data == null) data = new JSONObject();
            callback.onSuccess(data.toString());
        } else {
            // A missing desc gives an empty message.
            callback.onFailure(code, json.optString("desc"));
        }
    }

    /**
     * 解析订阅方案
     */
    public static void parseSubscriptionOffers(ISkuDetails iSkuDetails, JSONObject data) throws JSONException {
        ArrayList<ISkuDetails.SubscriptionOfferDetails> destList = new ArrayList<>();
        JSONArray planDetails = data.optJSONArray("planDetails");
        // Without planDetails the SKU's subscription offers are left untouched.
        if (planDetails == null) return;
        for (int i = 0, size = planDetails.length(); i < size; ++i) {
            // getJSONObject throws for a non-object entry, ending the whole parse with the
            // exception.
            JSONObject planJson = planDetails.getJSONObject(i);
            ISkuDetails.SubscriptionOfferDetails subsPlan = new ISkuDetails.SubscriptionOfferDetails();
            subsPlan.setOfferId(planJson.optString("offerId"));
            subsPlan.setOfferToken(planJson.optString("offerToken"));
            // The JSON key planId fills the base plan ID.
            subsPlan.setBasePlanId(planJson.optString("planId"));
            ArrayList<ISkuDetails.PricingPhase> pricingPhaseList = new ArrayList<>();
            JSONArray pricingPhases = new JSONArray();
            // opt plus instanceof makes a missing or non-array pricingPhases give an empty phase
            // list instead of throwing.
            if (planJson.opt("pricingPhases") instanceof JSONArray) {
                pricingPhases = planJson.getJSONArray("pricingPhases");
            }
            for (int j = 0, length = pricingPhases.length(); j < length; j++) {
                JSONObject phaseJson = pricingPhases.getJSONObject(j);
                ISkuDetails.PricingPhase pricingPhase = new ISkuDetails.PricingPhase();
                pricingPhase.setBillingPeriod(phaseJson.optString("billingPeriod"));
                pricingPhase.setBillingCycleCount(phaseJson.optInt("billingCycleCount"));
                pricingPhase.setFormattedPrice(phaseJson.optString("price"));
                pricingPhase.setRecurrenceMode(phaseJson.optInt("recurrenceMode"));
                pricingPhase.setPriceAmountMicros(phaseJson.optLong("priceAmountMicros"));
                pricingPhase.setPriceCurrencyCode(phaseJson.optString("priceCurrencyCode"));
                pricingPhaseList.add(pricingPhase);
            }
            ISkuDetails.PricingPhases pricingPhasesInstance = new ISkuDetails.PricingPhases();
            pricingPhasesInstance.setPricingPhaseList(pricingPhaseList);
            subsPlan.setPricingPhases(pricingPhasesInstance);
            ArrayList<String> offerTagList = new ArrayList<>();
            JSONArray offerTags = new JSONArray();
            // Same guard as for pricingPhases: a missing or non-array offerTags gives an empty tag
            // list.
            if (planJson.opt("offerTags") instanceof JSONArray) {
                offerTags = planJson.getJSONArray("offerTags");
            }
            for (int j = 0; j < offerTags.length(); j++) {
                offerTagList.add(offerTags.getString(j));
            }
            subsPlan.setOfferTags(offerTagList);
            destList.add(subsPlan);
        }
        // All plans are set at once after the loop, so an exception midway leaves the SKU with no
        // new offers.
        iSkuDetails.setSubscriptionOfferDetails(destList);
    }

    /**
     * 浮标插件的数据处理
     */
    public static ArrayList parsePopups(JSONArray floatingPopups) {
        // Returns null, not an empty list, for a null or empty array.
        if (floatingPopups == null || floatingPopups.length() <= 0) return null;
        ArrayList<FloatingPopupInfo> popupList = new ArrayList<>();
        for (int i = 0, totalCount = floatingPopups.length(); i < totalCount; i++) {
            JSONObject floatingPopup = floatingPopups.optJSONObject(i);
            // Non-object entries are skipped, so the list can be shorter than the input, or empty.
            if (floatingPopup == null) continue;
            FloatingPopupInfo popupInfo = new FloatingPopupInfo();
            // Some JSON keys differ from field names: popupType fills showType, delayTime fills
            // delay, popFrequency fills frequencyType.
            popupInfo.popUpId = floatingPopup.optString("id");
            popupInfo.showType = floatingPopup.optInt("popupType");
            popupInfo.popupUrl = floatingPopup.optString("popupUrl");
            popupInfo.jumpType = floatingPopup.optInt("jumpType");
            popupInfo.jumpUrl = floatingPopup.optString("jumpUrl");
            popupInfo.landscapeImage = floatingPopup.optString("landscapeImage");
            popupInfo.portraitImage = floatingPopup.optString("portraitImage");
            popupInfo.toastImage = floatingPopup.optString("toastImage");
            popupInfo.delay = floatingPopup.optLong("delayTime");
            popupInfo.dismissTime = floatingPopup.optLong("dismissTime");
            popupInfo.frequencyType = floatingPopup.optInt("popFrequency");
            popupList.add(popupInfo);
        }
        return popupList;
    }

    /**
     * Parse a type of one time purchase offer and save it in the given SkuDetails.
     */
    public static void parseOneTimePurchaseOffer(ISkuDetails skuDetails, JSONObject skuDetailsJSON) {
        JSONObject oneTimePurchaseOfferDetails = skuDetailsJSON.optJSONObject("oneTimePurchaseOfferDetails");
        // Leaves the SKU untouched when the key is absent or not an object.
        if (oneTimePurchaseOfferDetails == null) return;
        ISkuDetails.OneTimePurchaseOfferDetails myOffer = new ISkuDetails.OneTimePurchaseOfferDetails();
        myOffer.setOfferIdToken(oneTimePurchaseOfferDetails.optString("offerIdToken"));
        myOffer.setFormattedPrice(oneTimePurchaseOfferDetails.optString("formattedPrice"));
        myOffer.setPriceAmountMicros(oneTimePurchaseOfferDetails.optLong("priceAmountMicros"));
        myOffer.setPriceCurrencyCode(oneTimePurchaseOfferDetails.optString("priceCurrencyCode"));
        skuDetails.setOneTimePurchaseOfferDetails(myOffer);
    }

    public static IPurchase parsePurchase(String purchaseJson) throws IllegalAccessException, InstantiationException {
        // Created by reflection before parsing, so empty input returns a blank Purchase rather
        // than null, and reflection failures are thrown to the caller.
        IPurchase purchase = Purchase.class.newInstance();
        if (ActivityUtils.isEmpty(purchaseJson)) return purchase;
        try {
            JSONObject jsonObject = new JSONObject(purchaseJson);
            purchase.setPackageName(jsonObject.optString("packageName"));
            purchase.setOrderId(jsonObject.optString("orderId"));
            purchase.setPurchaseToken(jsonObject.optString("purchaseToken"));
            purchase.setPurchaseState(jsonObject.optInt("purchaseState"));
            purchase.setAcknowledged(jsonObject.optBoolean("acknowledged"));
            purchase.setPurchaseTime(jsonObject.optString("purchaseTime"));
            purchase.setQuantity(jsonObject.optInt("quantity"));
            purchase.setSignature(jsonObject.optString("signature"));
            purchase.setObfuscatedAccountId(jsonObject.optString("obfuscatedAccountId"));
            purchase.setObfuscatedProfileId(jsonObject.optString("obfuscatedProfileId"));
            purchase.setDeveloperPayload(jsonObject.optString("developerPayload"));
            purchase.setAutoRenewing(jsonObject.optBoolean("autoRenewing"));
            // 设置游戏的内购的ID
            ArrayList<String> skus = new ArrayList<>();
            // getJSONArray throws when skus is missing; the catch then returns the purchase with
            // every field above set but no skus.
            JSONArray skuIds = jsonObject.getJSONArray("skus");
            for (int i = 0; i < skuIds.length(); i++) {
                // Each sku entry must be an object whose id is taken; a non-object entry throws,
                // and none of the IDs gathered are set.
                JSONObject skuObj = skuIds.getJSONObject(i);
                skus.add(skuObj.optString("id"));
            }
            purchase.setSkus(skus);
        } catch (JSONException e) {
            Log.d("h", "parsePurchase fail ： " + e.getMessage());
        }
        return purchase;
    }

    public static void parsePaymentPurchase(ArrayList purchaseList, String paymentResponseMsg) {
        // Empty data adds nothing, leaving the list empty.
        if (ActivityUtils.isEmpty(paymentResponseMsg)) return;
        IPurchase purchase = null;
        try {
            purchase = PurchaseParser.parsePurchase(paymentResponseMsg);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.d("h", "parsePaymentPurchase fail ： " + e.getMessage());
        }
        // If reflection failed, purchase is still null when it is added.
        purchaseList.add(purchase);
    }
}
