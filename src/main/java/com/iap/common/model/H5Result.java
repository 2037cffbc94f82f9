package com.iap.common.model;

import com.iap.common.listener.ResponseCallback;

/**
 * @desc : H5查询结果
 * The answer of the web page to an H5 query, handed to the caller's callback.
 */
public final class H5Result implements ResponseCallback {
    public final ResponseCallback callback;

    public H5Result(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        callback.onSuccess(data);
    }

    @Override
    public final void onFailure(int code, String msg) {
        callback.onFailure(code, msg);
    }
}
