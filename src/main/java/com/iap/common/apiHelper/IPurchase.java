/*
 * Lets purchase data be written into any class the caller supplies, through setters only; nothing
 * here reads the values back, so storage and getters are left to the implementing class.
 */
package com.iap.common.apiHelper;

import java.util.ArrayList;

/**
 * What PurchaseParser fills in a purchase of the billing API.
 */
public interface IPurchase {
    void setPackageName(String packageName);

    void setOrderId(String orderId);

    void setPurchaseToken(String purchaseToken);

    void setPurchaseState(int purchaseState);

    void setAcknowledged(boolean acknowledged);

    void setPurchaseTime(String purchaseTime);

    void setQuantity(int quantity);

    void setSignature(String signature);

    void setObfuscatedAccountId(String obfuscatedAccountId);

    void setObfuscatedProfileId(String obfuscatedProfileId);

    void setDeveloperPayload(String developerPayload);

    void setAutoRenewing(boolean autoRenewing);

    void setSkus(ArrayList<String> skus);
}
