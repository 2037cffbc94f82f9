package com.iap.common.listener;

/**
 * Result of one request: the reply text, or a code with its message.
 */
public interface ResponseCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
