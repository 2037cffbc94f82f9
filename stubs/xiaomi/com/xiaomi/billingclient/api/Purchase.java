package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.IPurchase;

import java.util.ArrayList;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 * Filled by com.iap's PurchaseParser from the service's JSON.
 */
public final class Purchase implements IPurchase {
    private String packageName;
    private String orderId;
    private String purchaseToken;
    private int purchaseState;
    private boolean acknowledged;
    private String purchaseTime;
    private int quantity;
    private String signature;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String developerPayload;
    private boolean autoRenewing;
    private ArrayList<String> skus;

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    @Override
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    @Override
    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @Override
    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    @Override
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    @Override
    public void setSkus(ArrayList<String> skus) {
        this.skus = skus;
    }
}
