package com.tencent.qqlive.module.jsapi.api;

/**
 * Runs script for a JsCallback or BaseJsApi that has no web view.
 */
public interface JsEvaluator {
    void evaluate(String script);

    void call(String name, int id, boolean encode, String data);
}
