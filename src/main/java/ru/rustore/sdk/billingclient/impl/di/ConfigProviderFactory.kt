/*
 * Each invocation returns a new ConfigProvider, typed only as Any.
 */
package ru.rustore.sdk.billingclient.impl.di

import ru.rustore.sdk.billingclient.impl.data.provider.ConfigProvider

internal object ConfigProviderFactory : () -> Any {
    override fun invoke(): Any {
        return ConfigProvider()
    }
}
