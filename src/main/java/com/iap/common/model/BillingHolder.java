/*
 * Holds the single process-wide BillingClientImpl, created when this class is first loaded.
 */
package com.iap.common.model;

public abstract class BillingHolder {
    public static final BillingClientImpl instance = new BillingClientImpl();
}
