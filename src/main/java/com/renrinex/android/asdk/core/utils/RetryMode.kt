/*
 * Three retry modes; no behaviour is attached to them here.
 */
package com.renrinex.android.asdk.core.utils

enum class RetryMode {
    Retry,
    Normal,
    StatusCorrect,
}
