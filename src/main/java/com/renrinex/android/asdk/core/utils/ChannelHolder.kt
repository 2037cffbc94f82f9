/*
 * Holds a list of payment channel info, the currently selected entry and created PaymentChannel
 * objects keyed by id. The two select methods set selectedChannel, which getSelectedChannelId
 * reports; getChannel only looks up createdChannels.
 */
package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import java.util.concurrent.ConcurrentHashMap

class ChannelHolder {
    internal val logger = LoggerFactory.getLogger("ChannelHolderLog")
    internal val channels = ArrayList<PayChannelInfo>()
    internal var selectedChannel: PayChannelInfo? = null
    internal val createdChannels = ConcurrentHashMap<Long, PaymentChannel>()
    var autoSelect = true

    fun getSelectedChannelId(): String {
        return selectedChannel?.id?.toString() ?: "web_pay_unselect"
    }

    /**
     * Selects the list's first element and returns it as a one-item list; an empty list throws
     * NoSuchElementException.
     */
    internal fun List<PayChannelInfo>.selectFirstChannel(): List<PayChannelInfo> = this
        .let { payChannels ->
            payChannels.first().also {
                selectedChannel = it
            }.let { listOf(it) }
        }

    fun selectChannel(position: Int) {
        // An out-of-range position falls back to the first channel (position 5 with 3 channels
        // picks index 0); an empty list throws.
        selectedChannel = channels.getOrNull(position) ?: channels.first()
    }

    fun getChannel(channelId: Long): PaymentChannel? {
        return createdChannels[channelId]
    }

}
