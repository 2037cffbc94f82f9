/*
 * Stand-in for the qmsp OAID SDK, which no registry serves: the OAID answer.
 */
package com.tencent.qmsp.sdk.base;

public interface IVendorCallback {
    void onResult(boolean isSupport, String aaid, String oaid);
}
