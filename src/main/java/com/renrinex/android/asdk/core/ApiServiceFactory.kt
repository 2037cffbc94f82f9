/*
 * Builds a NetServiceImpl bound to ASDKManager.app on each invoke, and createService installs the
 * OkHttp client on NetManager before building one.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.service.ASDKService
import com.renrinex.android.asdk.core.net.service.NetServiceImpl
import okhttp3.OkHttpClient

object ApiServiceFactory : Function0<NetServiceImpl> {
    override fun invoke(): NetServiceImpl {
        return NetServiceImpl(ASDKManager.app)
    }

}

/** The service over [client], which becomes NetManager's client for every request. */
internal fun createService(client: OkHttpClient): ASDKService {
    NetManager.httpClient = client
    // Calls invoke through the Function0 operator, so each call makes a new service instance.
    return ApiServiceFactory()
}
