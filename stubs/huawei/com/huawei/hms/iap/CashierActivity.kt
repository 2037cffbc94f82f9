/*
 * The cashier screen of the HMS IAP stand-in (not an HMS class): it answers at once, unpaid (cancelled) unless a
 * test set IapStandIn.paid; a paid purchase becomes owned until it is consumed.
 */
package com.huawei.hms.iap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.huawei.hms.iap.entity.OrderStatusCode
import org.json.JSONObject
import java.util.UUID

class CashierActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Intent()
        if (IapStandIn.paid) {
            val data = JSONObject()
                .put("orderId", UUID.randomUUID().toString())
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("productId", intent.getStringExtra(IapStandIn.PRODUCT_ID))
                .put("developerPayload", intent.getStringExtra(IapStandIn.PAYLOAD))
                .put("purchaseTime", System.currentTimeMillis())
                .toString()
            synchronized(IapStandIn) { IapStandIn.owned += data }
            result.putExtra(IapStandIn.RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra(IapStandIn.DATA, data)
                .putExtra(IapStandIn.SIGNATURE, IapStandIn.sign(data))
            setResult(RESULT_OK, result)
        } else {
            setResult(RESULT_CANCELED, result.putExtra(IapStandIn.RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL))
        }
        finish()
    }
}
