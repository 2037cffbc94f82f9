/*
 * Receives a map of configuration strings once a cache lookup or a fetch completes.
 */
package com.renrinex.android.asdk.core.rainbow

fun interface ConfigMapCallback {
    fun onResult(configMap: Map<String, String>)
}
