/*
 * Classifies the active connection into a small integer code and reads the wlan0 hardware address.
 * getActiveNetworkType uses NetworkCapabilities and TelephonyManager above API level P, and the
 * older NetworkInfo type and subtype otherwise. Both branches map radio types onto the same 0 to 5
 * scale. Both fall back to 0 for a missing permission, no network, an unknown type or any
 * exception. getWlanMacAddress scans the network interfaces for wlan0 and formats its bytes as
 * colon-separated hex.
 */
package com.renrinex.android.asdk.core.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.renrinex.android.asdk.core.log.LogUtil

import java.net.NetworkInterface
import java.util.Collections

object NetworkUtils {

    /**
     * 获取当前已连接的网络类型作为默认网络类型，但不等于当前数据流量默认网络
     *
     * @return 0-UNKNOWN, 1-wifi, 2-2G, 3-3G, 4-4G 5-5G
     */
    fun getActiveNetworkType(context: Context): Int {

        // 未动态获取到网络状态权限
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without ACCESS_NETWORK_STATE neither ConnectivityManager path is queried, and the
            // unknown code 0 is returned.
            return 0
        }
        // From API 29 upward, the active network's transports are checked. Wi-Fi is tested first,
        // so a network reporting both Wi-Fi and cellular counts as 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return try {
                val cm =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netWork:Network? = cm.activeNetwork
                if(netWork != null) {
                    val networkCapabilities: NetworkCapabilities? =
                        cm.getNetworkCapabilities(netWork)!!

                    if (networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                       1
                   }else if(networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){//数据
                        // The generation comes from TelephonyManager.networkType. For example,
                        // NETWORK_TYPE_HSPAP maps to 3 and NETWORK_TYPE_NR to 5, and any unlisted
                        // value, including NETWORK_TYPE_UNKNOWN, gives 0.
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val subType = tm.networkType
                        when (subType) {
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_1xRTT,
                            TelephonyManager.NETWORK_TYPE_IDEN,
                            TelephonyManager.NETWORK_TYPE_GSM,
                            -> 2

                            TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_EHRPD,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                            -> 3

                            // IWLAN is grouped with LTE here, so it is reported as 4.
                            TelephonyManager.NETWORK_TYPE_LTE,
                            TelephonyManager.NETWORK_TYPE_IWLAN,
                            19, // LTE_CA（SDK 未公开该常量）
                            -> 4

                            TelephonyManager.NETWORK_TYPE_NR -> 5

                            else -> 0
                        }
                    }else{
                        0
                    }
                }else{
                    0
                }
            } catch (e: Exception) {
                // Any exception in this branch is logged and turned into 0, so callers never see
                // it.
                LogUtil.error(e.message ?: "")
                return 0
            }
        } else {
            // Legacy path: an exception while fetching the NetworkInfo is logged and treated like
            // having no network. An unavailable network also gives 0.
            val info = try {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.activeNetworkInfo
            } catch (e: Exception) {
                LogUtil.error(e.message ?: "")
                null
            }
            if (info == null || !info.isAvailable) {
                return 0
            }
            // Only TYPE_WIFI and TYPE_MOBILE are classified. Every other connection type gives 0.
            when (info.type) {
                ConnectivityManager.TYPE_WIFI -> return 1
                ConnectivityManager.TYPE_MOBILE -> {
                    when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN,
                        TelephonyManager.NETWORK_TYPE_GSM,
                        -> return 2

                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                        -> return 3

                        TelephonyManager.NETWORK_TYPE_LTE,
                        TelephonyManager.NETWORK_TYPE_IWLAN,
                        19, // LTE_CA（SDK 未公开该常量）
                        -> return 4

                        TelephonyManager.NETWORK_TYPE_NR -> return 5

                        else -> {
                            // Subtypes outside the table are matched by name, ignoring case. For
                            // example, "wcdma" or "TD-SCDMA" gives 3, and any other name,
                            // including null, gives 0.
                            try {
                                val subTypeName = info.subtypeName
                                when {
                                    subTypeName.equals("TD-SCDMA", true) || subTypeName.equals(
                                        "WCDMA",
                                        true
                                    ) || subTypeName.equals("CDMA2000", true) -> return 3

                                    else -> return 0
                                }
                            } catch (e: Exception) {
                                return 0
                            }
                        }
                    }
                }

                else -> return 0
            }
        }



    }


    /**
     * 获取 Wlan MacAdress
     */
    fun getWlanMacAddress(): String {
        // Stops at the first interface named wlan0. If that interface has no hardware address, the
        // method returns an empty string without looking further. The result is also empty when no
        // wlan0 exists or enumeration throws.
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif: NetworkInterface in interfaces) {
                // The name comparison ignores case, so "WLAN0" also matches.
                if (!"wlan0".contentEquals(nif.name, true)) continue

                val macBytes = nif.hardwareAddress ?: return ""

                val sb = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon. For example, bytes
                    // 0x0A and 0xFF give "0A:FF:" before the trailing colon is removed, leaving
                    // "0A:FF".
                    sb.append(String.format("%02X:", b))
                }
                if (sb.isNotEmpty()) {
                    sb.deleteCharAt(sb.length - 1)
                }
                return sb.toString()
            }
        } catch (ex: Exception) {
            LogUtil.error("Get mac address exception. ${ex.message}")
        }

        return ""
    }
}
