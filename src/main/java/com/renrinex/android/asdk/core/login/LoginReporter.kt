/*
 * Sends login analytics events. reportLoginResult builds the result parameters and sends them as
 * one event. reportEvent logs every event at debug level and hands it to
 * DatongReport.reportEventAsync. The adapter also calls reportEvent directly for method clicks.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.report.ReportErrorUtils.fillErrorInfo
import com.renrinex.android.asdk.core.report.datong.DatongReport

object LoginReporter {

    private val logger = LoggerFactory.getLogger("loginLog|LoginReportLog")


    fun reportLoginResult(loginId: String, loginMethod: LoginMethod, e: Throwable?, userId: String) {
        // Error fields come from fillErrorInfo first, with e possibly null. The four keys set
        // after it overwrite any same-named keys it produced.
        val reportParams = mutableMapOf<String, Any>().fillErrorInfo(e)
        reportParams["package_name"] = ASDKManager.app.packageName
        reportParams["login_id"] = loginId
        reportParams["login_method_name"] = loginMethod.method_id
        reportParams["login_user_id"] = userId

        reportEvent("epoch_login_result", reportParams)

    }

    fun reportEvent(eventName: String, map: Map<String, Any>) {
        logger.debug("登录上报: [$eventName], $map")
        DatongReport.reportEventAsync(
            eventName,
            map
        )
    }
}
