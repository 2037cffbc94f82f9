package com.tencent.smtt.sdk;

/** Stand-in for the X5 web view SDK (not served by a registry): receives a value, as android.webkit.ValueCallback. */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
