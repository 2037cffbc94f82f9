/*
 * Callback interface that receives one identifier string through onId.
 */
package com.renrinex.android.asdk.core.rainbow;

public interface RainbowIdListener {
    void onId(String id);
}
