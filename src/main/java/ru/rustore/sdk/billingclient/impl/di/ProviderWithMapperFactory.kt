/*
 * Assembles a ProviderWithMapper from freshly built collaborators on each invocation and returns
 * it typed only as Any.
 */
package ru.rustore.sdk.billingclient.impl.di

import ru.rustore.sdk.billingclient.impl.data.mapper.ResponseMapper
import ru.rustore.sdk.billingclient.impl.data.provider.ClockProvider
import ru.rustore.sdk.billingclient.impl.data.provider.ProviderWithMapper

internal object ProviderWithMapperFactory : () -> Any {
    override fun invoke(): Any {
        val mapper = ResponseMapper()
        val clockProvider = ClockProvider()
        // The clock provider comes first and the mapper second, and no instance is shared between
        // calls.
        return ProviderWithMapper(clockProvider, mapper)
    }
}
