package com.tencent.qqlive.module.jsapi.api;

/**
 * Injector handed to the chrome clients; the clients build their dispatcher only when one is set.
 */
public interface JsApiBase {
}
