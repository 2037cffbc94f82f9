/*
 * Setter contract for product details, plus four plain holder classes for offers. A subscription
 * offer points to a PricingPhases, which wraps a list of PricingPhase, while a one-time product
 * gets a single OneTimePurchaseOfferDetails. The nested classes keep their values in public
 * fields, so those values can be read directly or filled through the setters.
 */
package com.iap.common.apiHelper;

import java.util.ArrayList;

/**
 * What BillingClientImpl and PurchaseParser fill in the SKU details of the billing API.
 */
public interface ISkuDetails {
    void setTitle(String title);

    void setSku(String sku);

    void setPrice(String price);

    void setType(String type);

    void setIconUrl(String iconUrl);

    void setDescription(String description);

    void setPriceRegion(String priceRegion);

    void setOriginalPrice(String originalPrice);

    /**
     * Amounts in micros are strings here, unlike the long micros fields of the nested classes, so
     * callers must parse them before doing arithmetic.
     */
    void setOriginalPriceAmountMicros(String originalPriceAmountMicros);

    void setPriceAmountMicros(String priceAmountMicros);

    void setPriceCurrencyCode(String priceCurrencyCode);

    void setSubscriptionOfferDetails(ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails);

    void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails);

    /**
     * The setters only assign, with no checks, so the lists passed in are held as given and may be
     * null.
     */
    class SubscriptionOfferDetails {
        public String offerId;
        public String offerToken;
        public String basePlanId;
        public PricingPhases pricingPhases;
        public ArrayList<String> offerTags;

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }

        public void setOfferToken(String offerToken) {
            this.offerToken = offerToken;
        }

        public void setBasePlanId(String basePlanId) {
            this.basePlanId = basePlanId;
        }

        public void setPricingPhases(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }

        public void setOfferTags(ArrayList<String> offerTags) {
            this.offerTags = offerTags;
        }
    }

    class PricingPhase {
        public String billingPeriod;
        public int billingCycleCount;
        public String formattedPrice;
        public int recurrenceMode;
        /**
         * A price in micros, as the name says; for example, 1.99 would be 1990000.
         */
        public long priceAmountMicros;
        public String priceCurrencyCode;

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    /**
     * Separate wrapper so that an offer holds all its phases as one object; pricingPhaseList stays
     * null until setPricingPhaseList is called.
     */
    class PricingPhases {
        public ArrayList<PricingPhase> pricingPhaseList;

        public void setPricingPhaseList(ArrayList<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }
    }

    /**
     * Holds the single price of a one-time product; it carries one offerIdToken instead of the
     * offerId and offerToken pair of a subscription offer.
     */
    class OneTimePurchaseOfferDetails {
        public String offerIdToken;
        public String formattedPrice;
        public long priceAmountMicros;
        public String priceCurrencyCode;

        public void setOfferIdToken(String offerIdToken) {
            this.offerIdToken = offerIdToken;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }
}
