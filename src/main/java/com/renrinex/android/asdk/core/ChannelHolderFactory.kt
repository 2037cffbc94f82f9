/*
 * Function0 factory that returns a new ChannelHolder on every call.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.ChannelHolder

object ChannelHolderFactory : Function0<ChannelHolder> {
    override fun invoke(): ChannelHolder {
        return ChannelHolder()
    }

}
