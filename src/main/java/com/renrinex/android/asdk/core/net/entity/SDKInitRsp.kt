/*
 * Answer of init_asdk: keys, login methods, package names and host lists. Every part is nullable,
 * so a partial answer still decodes.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** encryption.privateKey is the key of NetCore.sign and of every request after init_asdk. */
@Serializable
data class SDKInitRsp(
    val encryption: Encryption? = null,
    val loginMethodList: List<LoginMethod>? = null,
    val packageNames: List<String>? = null,
    val hosts: Hosts? = null
) {
    @Serializable
    data class Encryption(
        val privateKey: String = "",
        val apkSign: String? = null,
        val debugApkSign: String? = null
    )

    /**
     * Host lists for business calls and for beacon reports; either may be null.
     */
    @Serializable
    data class Hosts(
        val biz: List<String>? = null,
        val beaconReport: List<String>? = null
    )
}
