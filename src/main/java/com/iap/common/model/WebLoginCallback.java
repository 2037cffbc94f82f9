/*
 * Forwards a login result to a WebLoginHandler. Success passes the returned data on; failure
 * discards the code and message and only signals failure.
 */
package com.iap.common.model;

import com.iap.common.web.WebLoginHandler;
import com.xiaomi.billingclient.d_2;

/**
 * @desc : 登录回调方法的监听
 */
public final class WebLoginCallback extends d_2 {
    public final WebLoginHandler callback;

    public WebLoginCallback(WebLoginHandler loginHandler) {
        this.callback = loginHandler;
    }

    @Override
    public final void a(String data) {
        callback.onLoginSuccess(data);
    }

    @Override
    public final void a(int responseCode, String errorMsg) {
        callback.onLoginFailure();
    }
}
