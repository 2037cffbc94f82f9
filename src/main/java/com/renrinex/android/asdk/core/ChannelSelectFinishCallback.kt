/*
 * Ends channel selection by closing the selection activity, clearing its result callback and
 * setting shouldFinish. It then passes the chosen position to the wrapped callback.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.net.entity.PayChannelInfo

/**
 * 支付方式选择结束回调
 */
internal class ChannelSelectFinishCallback(
    private val payChannelInfos: List<PayChannelInfo>,
    private val callBack: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // -1 means no channel was chosen, so it is not used to index the list.
        if (position != -1) {
            ChannelSelectActivity.logger.debug("---start---pay----click position: $position,${payChannelInfos[position]}")
        }
        ChannelSelectActivity.instance?.finish()
        ChannelSelectActivity.resultCallback = null
        ChannelSelectActivity.shouldFinish = true
        callBack.invoke(position)
    }
}
