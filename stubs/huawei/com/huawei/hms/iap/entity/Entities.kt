/*
 * Stand-ins of the HMS IAP requests, results and codes (com.huawei.hms.iap.entity), written for this project:
 * the members the SDK and the IAP stand-in use.
 */
package com.huawei.hms.iap.entity

import com.huawei.hms.support.api.client.Status
import org.json.JSONObject

object OrderStatusCode {
    const val ORDER_STATE_SUCCESS = 0
    const val ORDER_STATE_CANCEL = 60000
    const val ORDER_HWID_NOT_LOGIN = 60050
}

class IsEnvReadyResult

class PurchaseIntentReq {
    var productId: String? = null
    var priceType: Int = 0
    internal var payload: String? = null

    fun setDeveloperPayload(payload: String?) {
        this.payload = payload
    }
}

class PurchaseIntentResult(val status: Status, val returnCode: Int, val errMsg: String?)

class PurchaseResultInfo(
    val returnCode: Int,
    val errMsg: String?,
    val inAppPurchaseData: String,
    val inAppDataSignature: String,
)

/** A purchase as the store writes it: JSON text. */
class InAppPurchaseData(json: String?) {
    private val data = JSONObject(json ?: "")
    val orderID: String get() = data.optString("orderId")
    val productId: String get() = data.optString("productId")
    val purchaseToken: String get() = data.optString("purchaseToken")
    val developerPayload: String get() = data.optString("developerPayload")
}

class OwnedPurchasesReq {
    var priceType: Int = 0
}

class OwnedPurchasesResult(val inAppPurchaseDataList: List<String>, val inAppSignature: List<String>)

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult
