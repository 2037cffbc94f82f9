/*
 * Declares a two-method callback that reports success or failure, with no data on either path.
 */
package com.iap.common.listener;

public interface WebCallback {
    void onSuccess();

    void onFailure();

}
