/*
 * Each of the four static methods assembles the same thirteen-key parameter map for one kind of JS
 * bridge event: script injection progress, JS call success, JS call failure, or a callback error.
 * Success maps carry error code 0 and the result under jsapi_result, while error maps carry code 1
 * with the failure text moved into jsapi_errorMsg. The two call-result methods look up cost time
 * through JsExportLogger.getRecord using moment plus input JSON as the key, and parse the method
 * name from the input JSON. Every map also reads the shared static JsExportState fields at call
 * time, so it reflects whatever URL and activities were last stored there.
 */
package com.tencent.qqlive.module.jsapi.export;

import android.os.Build;

import com.dallevex.security.unifyid.DeviceInfo.StringBuilderFactory;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: jsapi 上报参数
 */
public final class JsApiReporter {

    // 上报 JS 注入进度
    public static void reportInjectProgress(final int progress) {

        // Code 0 marks a non-error event; the error methods below put 1 here.
        long needReportErrCode = 0L;

        String needReportMoment = "Js Injecting Report";

        String needReportResult = "js inject success";

        // The caller passes the page load percentage at which injection ran, which is above 25
        // when called from onProgressChanged.
        int needReportProgress = progress;

        String needRepoertErrorMsg = null;

        String needReportInputJsonMsg = null;

        // Yields e.g. "SystemVersion:<release>  MobileModel:<model><brand>  language:en"; model
        // and brand are appended with no separator between them.
        String needReportMobileInformation = StringBuilderFactory.newStringBuilder("SystemVersion:").append(Build.VERSION.RELEASE).append("  MobileModel:")
                .append(Build.MODEL).append(Build.BRAND).append("  language:").append(Locale.getDefault().getLanguage())
                .toString();

        // Injection is not a timed call, so no cost is recorded.
        long needReportCostTime = 0L;

        // The same thirteen keys are used by every method here, so every map has the same shape.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("jsapi_errorCode", needReportErrCode);

        parameters.put("jsapi_moment", needReportMoment);

        parameters.put("jsapi_result", needReportResult);

        parameters.put("jsapi_injectProgress", needReportProgress);

        parameters.put("jsapi_errorMsg", needRepoertErrorMsg);

        parameters.put("jsapi_inputJsonMsg", needReportInputJsonMsg);

        parameters.put("jsapi_costTime", needReportCostTime);

        parameters.put("jsapi_mobile_information", needReportMobileInformation);

        // These four values are read from shared static state at call time; url is written by
        // InjectedChromeClient.onProgressChanged when the page address changes.
        parameters.put("jsapi_userId", JsExportState.userId);

        // No JS call is involved in injection, so there is no method name to report.
        parameters.put("jsapi_method", null);

        parameters.put("jsapi_url", JsExportState.url);

        parameters.put("jsapi_firstBindActivity", JsExportState.firstBindActivity);

        parameters.put("jsapi_topActivity",JsExportState.topActivity);

    }

    // 上报 Js 执行成功
    public static void reportJsSuccess(String moment, String result, String inputJsonMsg) {

        // The lookup key is the two strings joined directly, e.g. "JsPrompt Report" +
        // "{\"method\":\"x\"}"; when no record matches, cost time falls back to 0.
        JsCallRecord record = JsExportLogger.getRecord(moment + inputJsonMsg);

        long needReportErrCode = 0L;

        String needReportMoment = moment;

        String needReportResult = result;

        int needReportProgress = 0;

        String needRepoertErrorMsg = null;

        String needReportInputJsonMsg = inputJsonMsg;

        // 从日志中查找本次 JS 调用记录，填充上报信息
        long needReportCostTime = record == null ? 0 : record.costTime;
        String needReportMobileInformation = StringBuilderFactory.newStringBuilder("SystemVersion:").append(Build.VERSION.RELEASE).append("  MobileModel:")
                .append(Build.MODEL).append(Build.BRAND).append("  language:").append(Locale.getDefault().getLanguage())
                .toString();

        // Stays null when the input is not a JSON object or has no "method" key.
        String method = null;
        // 尝试获取调用的方法名称
        try {
            JSONObject js_obj = new JSONObject(inputJsonMsg);
            // getString throws JSONException when the key is absent, which leaves method null.
            method = js_obj.getString("method");
        } catch (JSONException e) {
            // A parse failure is only printed; the report is still built with a null method.
            e.printStackTrace();
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("jsapi_errorCode", needReportErrCode);

        parameters.put("jsapi_moment", needReportMoment);

        parameters.put("jsapi_result", needReportResult);

        parameters.put("jsapi_injectProgress", needReportProgress);

        parameters.put("jsapi_errorMsg", needRepoertErrorMsg);

        parameters.put("jsapi_inputJsonMsg", needReportInputJsonMsg);

        parameters.put("jsapi_costTime", needReportCostTime);

        parameters.put("jsapi_mobile_information", needReportMobileInformation);

        parameters.put("jsapi_userId", JsExportState.userId);

        parameters.put("jsapi_method", method);

        parameters.put("jsapi_url", JsExportState.url);

        parameters.put("jsapi_firstBindActivity", JsExportState.firstBindActivity);

        parameters.put("jsapi_topActivity",JsExportState.topActivity);
    }

    // 上报 Callback.call 执行错误
    public static void reportCallbackError(String callJsonObjFormat) {

        // Code 1 flags this event as an error.
        long needReportErrCode = 1L;

        String needReportMoment = "JsCallBack_call";

        String needReportResult = null;

        int needReportProgress = 0;

        // The callback's formatted JSON goes into the error-message slot, not inputJsonMsg, so
        // input and result stay null.
        String needRepoertErrorMsg = callJsonObjFormat;

        String needReportInputJsonMsg = null;

        // Callback 信息不携带 costTime；
        long needReportCostTime = 0;
        String needReportMobileInformation = StringBuilderFactory.newStringBuilder("SystemVersion:").append(Build.VERSION.RELEASE).append("  MobileModel:")
                .append(Build.MODEL).append(Build.BRAND).append("  language:").append(Locale.getDefault().getLanguage())
                .toString();

        String method = null;

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("jsapi_errorCode", needReportErrCode);

        parameters.put("jsapi_moment", needReportMoment);

        parameters.put("jsapi_result", needReportResult);

        parameters.put("jsapi_injectProgress", needReportProgress);

        parameters.put("jsapi_errorMsg", needRepoertErrorMsg);

        parameters.put("jsapi_inputJsonMsg", needReportInputJsonMsg);

        parameters.put("jsapi_costTime", needReportCostTime);

        parameters.put("jsapi_mobile_information", needReportMobileInformation);

        parameters.put("jsapi_userId", JsExportState.userId);

        parameters.put("jsapi_method", method);

        parameters.put("jsapi_url", JsExportState.url);

        parameters.put("jsapi_firstBindActivity", JsExportState.firstBindActivity);

        parameters.put("jsapi_topActivity",JsExportState.topActivity);
    }

    // 上报 JS 执行失败
    public static void reportJsError(String moment, String result, String inputJsonMsg) {

        // Same key scheme as reportJsSuccess, so a call's record is found only if it was logged
        // under the identical moment and input strings.
        JsCallRecord record = JsExportLogger.getRecord(moment + inputJsonMsg);

        long needReportErrCode = 1L;

        String needReportMoment = moment;

        // On failure no result is reported; the text passed as result is moved into jsapi_errorMsg
        // instead.
        String needReportResult = null;

        int needReportProgress = 0;

        String needRepoertErrorMsg = result;

        String needReportInputJsonMsg = inputJsonMsg;

        long needReportCostTime = record == null ? 0 : record.costTime;
        String needReportMobileInformation = StringBuilderFactory.newStringBuilder("SystemVersion:").append(Build.VERSION.RELEASE).append("  MobileModel:")
                .append(Build.MODEL).append(Build.BRAND).append("  language:").append(Locale.getDefault().getLanguage())
                .toString();

        // Parsed below exactly as in reportJsSuccess; null if the input lacks a "method" string.
        String method = null;

        try {
            JSONObject js_obj = new JSONObject(inputJsonMsg);
            method = js_obj.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("jsapi_errorCode", needReportErrCode);

        parameters.put("jsapi_moment", needReportMoment);

        parameters.put("jsapi_result", needReportResult);

        parameters.put("jsapi_injectProgress", needReportProgress);

        parameters.put("jsapi_errorMsg", needRepoertErrorMsg);

        parameters.put("jsapi_inputJsonMsg", needReportInputJsonMsg);

        parameters.put("jsapi_costTime", needReportCostTime);

        parameters.put("jsapi_mobile_information", needReportMobileInformation);

        parameters.put("jsapi_userId", JsExportState.userId);

        parameters.put("jsapi_method", method);

        parameters.put("jsapi_url", JsExportState.url);

        parameters.put("jsapi_firstBindActivity", JsExportState.firstBindActivity);

        parameters.put("jsapi_topActivity",JsExportState.topActivity);

    }
}
