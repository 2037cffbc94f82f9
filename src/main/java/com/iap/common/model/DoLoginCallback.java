/*
 * Forwards a login result to a LoginWebListener. Success passes the returned data on; failure
 * drops the code and message and only signals failure. Both paths log with the client's tag.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.web.LoginWebListener;
import com.xiaomi.billingclient.d_2;

/**
 * @desc : 登录结果回调
 */
public final class DoLoginCallback extends d_2 {
    /**
     * Used only for its log tag.
     */
    public final BillingClientImpl billing;
    public final LoginWebListener webListener;


    public DoLoginCallback(BillingClientImpl billingClientImpl, LoginWebListener loginWebListener) {
        this.billing = billingClientImpl;
        this.webListener = loginWebListener;
    }

    @Override
    public final void a(String data) {
        Log.d(billing.tag, "doLogin：onSuccess");
        webListener.onLoginSuccess(data);
    }

    @Override
    public final void a(int responseCode, String errorMsg) {
        Log.d(billing.tag, "doLogin：onFailure");
        webListener.onLoginFailure();
    }
}
