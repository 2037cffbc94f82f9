package com.renrinex.android.asdk.channel.mi

/**
 * A Xiaomi billing call that answered with a failure code.
 */
class MiChannelPayException(val code: Int, message: String?, cause: Throwable?) : Exception(message, cause)
