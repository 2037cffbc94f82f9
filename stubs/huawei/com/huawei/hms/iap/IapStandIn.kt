/*
 * The store behind the HMS IAP stand-in (not an HMS class). The cashier answers unpaid (cancelled) and nothing is
 * owned: only code among the tests sets paid or adds to owned.
 */
package com.huawei.hms.iap

import android.util.Base64
import java.security.MessageDigest

object IapStandIn {
    /** The cashier's answer: false = the buyer closes it without paying. */
    @Volatile
    @JvmStatic
    var paid = false

    /** InAppPurchaseData JSON of the purchases paid and not yet consumed. */
    @JvmStatic
    val owned = mutableListOf<String>()

    internal const val PRODUCT_ID = "productId"
    internal const val PAYLOAD = "developerPayload"
    internal const val RETURN_CODE = "returnCode"
    internal const val ERR_MSG = "errMsg"
    internal const val DATA = "inAppPurchaseData"
    internal const val SIGNATURE = "inAppDataSignature"
    internal const val NOT_OWNED = 60051
    internal const val NO_APP_ID = 907135000

    internal fun sign(data: String): String =
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.toByteArray()), Base64.NO_WRAP)
}
