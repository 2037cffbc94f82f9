/*
 * Stand-ins of the Jalnotro store SDK's extensions (ru.jalnotro.sdk.extension), written for this project.
 */
package ru.jalnotro.sdk.extension

import android.content.Context
import android.content.Intent
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter

/** The products of the store's catalog that the filter names. */
suspend fun SdkApiClient.getMarketProducts(filter: MarketProductsFilter): List<MarketProduct> = marketProducts(filter)

/** An explicit intent for the installed service that handles the action, or null when no app has one. */
fun Context.getServiceStartIntent(action: String): Intent? {
    val service = packageManager.queryIntentServices(Intent(action), 0).firstOrNull()?.serviceInfo ?: return null
    return Intent(action).setClassName(service.packageName, service.name)
}
