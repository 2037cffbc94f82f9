/*
 * Builds a BillingRepository over its own new RemoteDataSource on every invocation, so no source
 * is shared, and returns it typed as Any.
 */
package ru.rustore.sdk.billingclient.impl.di

import ru.rustore.sdk.billingclient.impl.data.datasource.RemoteDataSource
import ru.rustore.sdk.billingclient.impl.data.repository.BillingRepository

internal object RepositoryFactory : () -> Any {
    override fun invoke(): Any {
        val source = RemoteDataSource()
        return BillingRepository(source)
    }
}
