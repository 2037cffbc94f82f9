/*
 * Handles a method name with a Bundle of arguments and returns a Bundle result.
 */
package com.tencent.qqlive.module.videoreport.provider.processor;

import android.os.Bundle;

/**
 * ContentProvider.call 的处理器
 */
public interface ProviderProcessor {
    Bundle call(String method, Bundle args);
}
