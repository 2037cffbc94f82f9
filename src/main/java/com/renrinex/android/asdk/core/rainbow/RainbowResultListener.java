/*
 * Callback interface that receives a success flag and a map of string results.
 */
package com.renrinex.android.asdk.core.rainbow;

import java.util.Map;

public interface RainbowResultListener {
    void onResult(boolean result, Map<String, String> data);
}
