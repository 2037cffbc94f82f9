package com.renrinex.android.channel

/** Markers set once by ApkChannelUtils before the first read. */
object ChannelMagic {
    /** Ends the zip comment that carries a v1 channel. */
    var v1Magic: ByteArray = ByteArray(0)

    /** Id of the APK Signing Block entry that carries a v2 channel. */
    var v2BlockId: Int = 0
}
