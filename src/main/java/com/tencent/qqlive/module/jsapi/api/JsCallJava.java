package com.tencent.qqlive.module.jsapi.api;

/**
 * What the chrome clients hand the page's calls to (JsApiDispatcher).
 */
public interface JsCallJava {
}
