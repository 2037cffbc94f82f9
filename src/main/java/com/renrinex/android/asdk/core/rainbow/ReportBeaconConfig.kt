/*
 * Subscribes to the configuration values used by beacon reporting and copies each result into the
 * app_asdk_sp SharedPreferences file. registerListeners issues two single-key requests and one
 * three-key request. Each callback writes synchronously with commit, and the three-key path calls
 * BeaconHttpAdapter.loadConfig only after its writes finish.
 */
package com.renrinex.android.asdk.core.rainbow

import android.content.Context
import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter

class ReportBeaconConfig {

    /**
     * 注册监听器
     */
    fun registerListeners(context: Context) {
        // Each callback runs immediately if its keys are cached, or later, on whichever thread
        // finishes the fetch.
        val sampleBeaconListener = RainbowIdListener { value: String? ->
            saveLogReportSampleBeacon(
                context,
                value
            )
        }
        RainbowConfigUtils.requestConfig("logReportSampleBeacon", sampleBeaconListener)

        val beaconTypeListener = RainbowIdListener { value: String? ->
            saveReportBeaconType(
                context,
                value
            )
        }
        RainbowConfigUtils.requestConfig("report_beacon_type", beaconTypeListener)


        val keys = arrayOf(
            "needReportKey",
            "reportSampleEvents",
            "reportSampleRate"
        )
        val sampleConfigCallback = ConfigMapCallback { configMap: Map<String, String> ->
            saveReportSampleConfig(
                context,
                configMap
            )
        }
        RainbowConfigUtils.requestConfigs(keys, sampleConfigCallback)
    }

    companion object {
        /**
         * Beacon类型
         */
        @JvmStatic
        fun saveReportBeaconType(
            context: Context,
            config: String?
        ) {
            // A missing single key arrives here as an empty string, so an empty value is stored.
            context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("report_beacon_type", config)
                .commit()
        }

        /**
         * 开启日志上报
         */
        @JvmStatic
        fun saveLogReportSampleBeacon(
            context: Context,
            config: String?
        ) {
            context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("logReportSampleBeacon", config)
                .commit()
        }

        /**
         * 更新logReportConfig
         */
        @JvmStatic
        fun saveReportSampleConfig(
            context: Context,
            configMap: Map<String, String>
        ) {
            //是否需要上传采样中的字段
            var saveValue = configMap["needReportKey"]
            // A key missing from configMap yields null here, which SharedPreferences treats as
            // removing that entry.
            context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("needReportKey", saveValue)
                .commit()
            //采样的事件
            saveValue = configMap["reportSampleEvents"]
            context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("reportSampleEvents", saveValue)
                .commit()
            //采样率
            saveValue = configMap["reportSampleRate"]
            // Each value is committed separately, so all three are on disk before loadConfig runs.
            context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("reportSampleRate", saveValue)
                .commit()
            //通知状态更新
            BeaconHttpAdapter.loadConfig()
        }
    }
}
