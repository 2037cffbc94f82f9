package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.net.service.NetServiceImpl

/**
 * Each call builds a new NetServiceImpl bound to ASDKManager.app.
 */
object ApiServiceFactory : Function0<NetServiceImpl> {
    override fun invoke(): NetServiceImpl {
        return NetServiceImpl(ASDKManager.app)
    }

}
