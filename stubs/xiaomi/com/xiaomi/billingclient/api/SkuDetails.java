package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.ISkuDetails;

import java.util.ArrayList;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 * Filled by com.iap's BillingClientImpl and PurchaseParser from the service's JSON.
 */
public final class SkuDetails implements ISkuDetails {
    private String title;
    private String sku;
    private String price;
    private String type;
    private String iconUrl;
    private String description;
    private String priceRegion;
    private String originalPrice;
    private String originalPriceAmountMicros;
    private String priceAmountMicros;
    private String priceCurrencyCode;
    private ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setPriceRegion(String priceRegion) {
        this.priceRegion = priceRegion;
    }

    @Override
    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    @Override
    public void setOriginalPriceAmountMicros(String originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    @Override
    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public void setSubscriptionOfferDetails(ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    @Override
    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }
}
