/*
 * Each invocation returns a new TokenProvider typed only as Any, so callers must cast it.
 */
package ru.rustore.sdk.billingclient.impl.di

import ru.rustore.sdk.billingclient.impl.data.provider.TokenProvider

internal object TokenProviderFactory : () -> Any {
    override fun invoke(): Any {
        return TokenProvider()
    }
}
