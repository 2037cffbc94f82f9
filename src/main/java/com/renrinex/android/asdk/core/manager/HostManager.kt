/*
 * Chooses the base URL for a request by method name: "init_asdk", "report", or anything else.
 * After repeated failures it moves to the next host in that method's list. Each method keeps an
 * index and host pair, and switchHost advances it on every even failure count. Once the index
 * passes the end of the list, the host becomes "". getHost with isFail true then starts over at
 * the first entry.
 */
package com.renrinex.android.asdk.core.manager

import com.renrinex.android.asdk.core.log.LoggerFactory

object HostManager {
    internal val log = LoggerFactory.getLogger("HostManagerLog")

    object HostLists {
        const val ASDK_PROD_HOST = "main.sdkhost.example"
        const val ASDK_PROD_HOST_DOMAIN = "main.sdkmirror.example"

        const val ASDK_REPORT_HOST = "events.sdkhost.example"
        const val ASDK_REPORT_HOST_DOMAIN = "events.sdkmirror.example"

        /**
         * The system property asdk.host (a base URL such as http://127.0.0.1:8080) replaces every
         * host list below with that one server: the backend stand-in for tests and the example.
         */
        internal val localHost: String? = System.getProperty("asdk.host")?.takeIf { it.isNotEmpty() }

        val fixedAsdkHosts = localHost?.let { listOf(it) } ?: listOf(ASDK_PROD_HOST, ASDK_PROD_HOST_DOMAIN)
        // A mutable copy, so the default method and init_asdk cycle separately over the same
        // hosts; initHosts points at fixedAsdkHosts itself.
        val asdkHostsList = fixedAsdkHosts.toMutableList()
        val reportHostsList = localHost?.let { mutableListOf(it) } ?: mutableListOf(ASDK_REPORT_HOST, ASDK_REPORT_HOST_DOMAIN)

        const val ASDK_TEST_HOST = "staging.sdkhost.example"
        val fixedTestAsdkHosts = listOf(localHost ?: ASDK_TEST_HOST)
        val asdkTestHostsList = fixedTestAsdkHosts.toMutableList()
        val initAutoHostsList = mutableListOf<String>(localHost ?: "config.deliveryhost.example")
    }

    internal val initHosts = HostLists.fixedAsdkHosts
    internal val asdkHosts = HostLists.asdkHostsList
    internal val reportHosts = HostLists.reportHostsList

    /**
     * first is the index into the list and second is that host, or "" once the index has run past
     * the end. The index keeps growing and is reset only through getHost.
     */
    private var initHost = 0 to initHosts.first()
    private var asdkHost = 0 to asdkHosts.first()
    private var reportHost = 0 to reportHosts.first()

    @JvmStatic
    fun getHost(method: String, isFail: Boolean): String {
        var host = getCurrentHost(method)
        // With two hosts, two switches leave "", and this branch puts the method back at index 0
        // and the first host. With isFail false, "" is returned as it is.
        if (isFail && host.isEmpty()) {
            when (method) {
                "init_asdk" -> initHost = 0 to initHosts.first()
                "report" -> reportHost = 0 to reportHosts.first()
                else -> asdkHost = 0 to asdkHosts.first()
            }
            host = getCurrentHost(method)
        }
        return host
    }

    private fun getCurrentHost(method: String): String {
        val host = when (method) {
            "init_asdk" -> initHost.second
            "report" -> reportHost.second
            else -> asdkHost.second
        }
        // A host given as a full URL (asdk.host, or one init_asdk hands out) is used as it is.
        return if (host.isEmpty() || host.contains("://")) host else "https://$host"
    }

    @JvmStatic
    fun switchHost(oldHost: String, method: String, failTimes: Int) {
        // failTimes 1 and 3 keep the host, while 2 and 4 switch; 0 also switches.
        if (failTimes % 2 != 0) {
            log.debug("$failTimes no need change host")
            return
        }
        log.debug("$failTimes change host")
        val currentHost = getHost(method, false)
        // oldHost has to match the prefixed form that getHost returned. If another failure has
        // already moved this method on, the comparison fails and no second switch happens.
        if (currentHost == oldHost) {
            if (method == "init_asdk") {
                val index = initHost.first + 1
                // With the two production hosts, index 0 moves to 1, the mirror, and the next
                // switch reaches index 2 and gives "".
                val newHost = if (index < initHosts.size) initHosts[index] else ""
                initHost = initHost.first + 1 to newHost
            } else if (method == "report") {
                val index = reportHost.first + 1
                val newHost = if (index < reportHosts.size) reportHosts[index] else ""
                reportHost = reportHost.first + 1 to newHost
            } else {
                val index = asdkHost.first + 1
                val newHost = if (index < asdkHosts.size) asdkHosts[index] else ""
                asdkHost = asdkHost.first + 1 to newHost
            }
        }
    }
}
