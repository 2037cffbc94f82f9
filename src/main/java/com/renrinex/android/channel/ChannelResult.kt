package com.renrinex.android.channel

/** What ChannelReader found: success is false until a channel was read. */
class ChannelResult {
    var success = false
    var channel: String? = null
}
