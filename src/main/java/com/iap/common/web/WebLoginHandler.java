package com.iap.common.web;

/**
 * The same result as LoginWebListener, for WebLoginCallback.
 */
public interface WebLoginHandler extends LoginWebListener {
}
