/*
 * An OkHttp Dns that resolves hosts through MSDKDnsResolver. It keeps the resolved addresses in
 * NetManager.cacheMap and each fetch time in NetManager.sessionMap, keyed by hostname.
 * @Synchronized locks on this instance, so lookups through the same HttpDns fill those shared maps
 * one at a time.
 */
package com.renrinex.android.asdk.core.manager

import com.tencent.msdk.dns.MSDKDnsResolver
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * Resolves hosts through HTTPDNS and caches the result for nine minutes;
 * the main host always goes through the system resolver.
 */
class HttpDns: Dns {
    @Throws(UnknownHostException::class)
    @Synchronized
    override fun lookup(hostname: String): List<InetAddress> {
        // Only the exact ASDK_PROD_HOST bypasses HTTPDNS; mirror, report and test hosts all take
        // the path below.
        if (HostManager.HostLists.ASDK_PROD_HOST == hostname) {
            NetManager.logger.info("httpDNS-ip--main--start--:$hostname, just return")
            return Dns.SYSTEM.lookup(hostname)
        }
        NetManager.logger.info("httpDNS-ip--back--start--:$hostname")

        val lastDNSResolverTime = NetManager.sessionMap[hostname] ?: 0L
        // A new fetch happens when no addresses are cached or the last fetch is older than 540000
        // ms. A hostname never seen has time 0, so it always fetches.
        if (NetManager.cacheMap[hostname].isNullOrEmpty() || System.currentTimeMillis() - lastDNSResolverTime > 9 * 60 * 1000) {
            // The entry is emptied before fetching, so a failed fetch leaves it empty and the next
            // lookup tries again.
            NetManager.cacheMap[hostname] = arrayListOf()
            val addrList: String? = MSDKDnsResolver.getInstance().getAddrByName(hostname)
            NetManager.logger.info("httpDNS-ip---host--MSDKDnsResolver--get--:$addrList")

            if (addrList == null) {
                // The caller gets no addresses, and the system resolver is not tried as a fallback
                // here.
                return emptyList()
            }
            // The resolver's string is split on ";" and trailing empty pieces are dropped, so
            // "a;b;" gives ["a", "b"].
            val matches = Regex(";").split(addrList, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (matches.isEmpty()) {
                return emptyList()
            }
            for (ip in matches) {
                // If every entry is "0" or fails to parse, the cache stays empty and the next
                // lookup fetches again.
                if ("0" != ip) {
                    try {
                        NetManager.logger.info("httpDNS-ip---host--start--:$hostname, new_dns_ip:$ip")
                        // For an IP literal, getByName parses the text without a network lookup.
                        val address = InetAddress.getByName(ip)
                        if (address != null) {
                            NetManager.cacheMap[hostname]?.add(address)
                            NetManager.logger.info("httpDNS-ip---host--end--:$hostname, new_dns_ip:$address")
                        }
                    } catch (e: UnknownHostException) {
                        NetManager.logger.info("httpDNS-ip---host--end-2-:$hostname, UnknownHost:$e")
                    }
                }
            }
            try {
                NetManager.logger.info("host:${hostname}, httpDNS-ip--size:${NetManager.cacheMap[hostname]?.size}")
                // The time is stored after each finished fetch, including one that produced no
                // addresses.
                NetManager.sessionMap[hostname] = System.currentTimeMillis()
            } catch (e: Throwable) {
                e.printStackTrace()
                return emptyList()
            }
        } else {
            // first() cannot fail here, because this branch runs only when the cached list is
            // non-empty.
            NetManager.logger.info("httpDNS-ip---use--cache----:$hostname, new_dns_ip:${NetManager.cacheMap[hostname]?.first()}")
        }


        return NetManager.cacheMap[hostname] ?: emptyList()
    }
}
