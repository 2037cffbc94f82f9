/*
 * Stand-in of HMS In-App Purchases (com.huawei.hms.iap), written for this project from the calls the SDK makes.
 * No Huawei service is reached: the store is IapStandIn in this process, and its cashier is CashierActivity.
 * Like HMS it takes the app id from the meta-data com.huawei.hms.client.appid ("appid=<id>") and fails without one.
 */
package com.huawei.hms.iap

import android.content.Context
import android.content.Intent
import com.huawei.hms.iap.util.IapClientHelper
import android.content.pm.PackageManager
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.support.api.client.Status

object Iap {
    @JvmStatic
    fun getIapClient(context: Context): IapClient = IapClient(context)
}

class IapApiException(status: Status) : ApiException(status)

class IapClient internal constructor(private val context: Context) {

    object PriceType {
        const val IN_APP_CONSUMABLE = 0
    }

    private val appId: String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.huawei.hms.client.appid")?.removePrefix("appid=")?.takeIf { it.isNotEmpty() }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun isEnvReady(): Task<IsEnvReadyResult> = call { IsEnvReadyResult() }

    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> = call {
        val cashier = Intent(context, CashierActivity::class.java)
            .putExtra(IapStandIn.PRODUCT_ID, req.productId)
            .putExtra(IapStandIn.PAYLOAD, req.payload)
        PurchaseIntentResult(Status(0, null, cashier), 0, null)
    }

    /**
     * Ignores req and its priceType and returns every owned purchase, whereas HMS lists only
     * purchases of the requested price type.
     */
    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> = call {
        val owned = synchronized(IapStandIn) { IapStandIn.owned.toList() }
        OwnedPurchasesResult(owned, owned.map(IapStandIn::sign))
    }

    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> = call {
        val consumed = synchronized(IapStandIn) {
            IapStandIn.owned.removeAll { InAppPurchaseData(it).purchaseToken == req.purchaseToken }
        }
        if (!consumed) throw IapApiException(Status(IapStandIn.NOT_OWNED, "purchase not owned"))
        ConsumeOwnedPurchaseResult()
    }

    fun parsePurchaseResultInfoFromIntent(data: Intent?): PurchaseResultInfo = PurchaseResultInfo(
        IapClientHelper.parseRespCodeFromIntent(data),
        data?.getStringExtra(IapStandIn.ERR_MSG),
        data?.getStringExtra(IapStandIn.DATA) ?: "",
        data?.getStringExtra(IapStandIn.SIGNATURE) ?: "",
    )

    private fun <T> call(work: () -> T): Task<T> {
        val task = Task<T>()
        if (appId == null) return task.fail(IapApiException(Status(IapStandIn.NO_APP_ID, "no app id")))
        return try {
            // The work runs on the calling thread and the task completes before it is returned, so
            // listeners added later run at once; HMS completes its tasks asynchronously.
            task.succeed(work())
        } catch (e: IapApiException) {
            task.fail(e)
        }
    }
}
