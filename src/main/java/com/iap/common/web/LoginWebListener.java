package com.iap.common.web;

/**
 * Result of signing in to the store account for a web page.
 */
public interface LoginWebListener {
    void onLoginSuccess(String loginData);

    void onLoginFailure();
}
