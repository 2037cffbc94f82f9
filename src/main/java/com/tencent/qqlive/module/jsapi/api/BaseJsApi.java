/*
 * Base class for the objects that answer page-side JavaScript bridge calls. It holds weak
 * references to the host Activity, a JsEvaluator and a WebViewFeature, so none of them is kept
 * alive by this object. It wraps results in an errCode/errMsg/result JSON envelope and hands them
 * to a JsCallback. Delivery failures are reported to JsApiReporter instead of being thrown.
 * Lifecycle and page events go to the page through WebViewFeature. Methods marked @JsApiMethod
 * take the request as a JSONObject plus the JsCallback that carries the reply.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dallevex.security.unifyid.DeviceInfo.StringBuilderFactory;
import com.tencent.qqlive.module.jsapi.export.JsAPIEntry;
import com.tencent.qqlive.module.jsapi.export.JsApiReporter;
import com.tencent.qqlive.module.jsapi.export.JsExportState;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsApi {
    private static final String TAG = "BaseJsApi";
    public static final int ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND = 0x1;
    public static final int ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND = 0x2;

    /**
     * RESULT_NORMAL and the two RESULT_ERROR strings are ready-made envelopes with an empty result
     * object; success uses errCode 0 and both errors use errCode 1.
     */
    public static final String RESULT_NORMAL = "{\"errCode\":0, \"errMsg\":\"\", \"result\":{}}";

    /**
     * errMsg goes between quotes verbatim and result goes in unquoted. The caller must therefore
     * pass a message without double quotes or backslashes, and a result that is already JSON text,
     * or the envelope stops being valid JSON.
     */
    public static final String RESULT_FORMAT = "{\"errCode\":%d, \"errMsg\":\"%s\", \"result\":%s}";

    public static final String RESULT_ERROR_APP = "{\"errCode\":1, \"errMsg\":\"app error\", \"result\":{}}";

    public static final String RESULT_ERROR_PARAM = "{\"errCode\":1, \"errMsg\":\"param error\", \"result\":{}}";
    /**
     * Holds the event names the page registered through registListener; as a set, registering the
     * same name twice keeps one entry.
     */
    private HashSet<String> listeners = new HashSet<>();

    /**
     * Weak references: once the referent is collected, the matching getter returns null and the
     * dependent calls quietly do nothing.
     */
    public WeakReference<JsEvaluator> mJavascriptEvaluatorRef;
    private WeakReference<com.tencent.qqlive.module.jsapi.webview.WebViewFeature> mWebViewFeatureRef;

    private WeakReference<Activity> activityRef;

    /**
     * Set by onDestroy and never reset, so isAttachedActivityAlive stays false for the rest of
     * this object's life.
     */
    private boolean isDestroy = false;

    /**
     * Together with mFirstBindActivity, records only the first non-null Activity passed to
     * rebindAttachedContext; later rebinds do not change either value.
     */
    private boolean isFirstBind = true;

    private String mFirstBindActivity;

    public void onDestroy() {
        this.isDestroy = true;
    }

    public boolean isWebViewDestroy() {
        return isDestroy;
    }

    public Activity getActivity() {
        if (null != activityRef) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Returns false after onDestroy, after the Activity is collected, or while it is finishing;
     * only a live, unfinished Activity yields true.
     */
    public boolean isAttachedActivityAlive() {
        if (isDestroy) {
            return false;
        }
        Activity activity = getActivity();
        return null != activity && !activity.isFinishing();
    }

    /**
     * A null activity is ignored and the previous reference is kept. The first non-null activity's
     * toString is also published to the shared JsExportState.firstBindActivity field.
     */
    public void rebindAttachedContext(Activity activity) {
        if (null != activity) {
            activityRef = new WeakReference<>(activity);
            if (isFirstBind) {
                JsExportState.firstBindActivity = activity.toString();
                mFirstBindActivity = activity.toString();
                Log.d(TAG,  "first_bind_activity" +activity.toString());
                isFirstBind = false;
            }
        }
    }

    public String getFirstBindActivity() {
        return mFirstBindActivity;
    }

    /**
     * Compares by identity and skips rebuilding the reference for the same instance. If the old
     * evaluator was collected, the getter returns null, so attaching null is also a no-op.
     */
    public void attachJavascriptEvaluator(JsEvaluator evaluator) {
        if (evaluator == getJavascriptEvaluator()) {
            return;
        }
        mJavascriptEvaluatorRef = new WeakReference<>(evaluator);
    }

    public JsEvaluator getJavascriptEvaluator() {
        if (null != mJavascriptEvaluatorRef) {
            return mJavascriptEvaluatorRef.get();
        }
        return null;
    }

    /**
     * Same identity check as attachJavascriptEvaluator: an already attached WebViewFeature is not
     * wrapped again.
     */
    public void attachWebView(com.tencent.qqlive.module.jsapi.webview.WebViewFeature webView) {
        if (getWebViewFeature() == webView) {
            return;
        }
        mWebViewFeatureRef = new WeakReference<>(webView);
    }

    public com.tencent.qqlive.module.jsapi.webview.WebViewFeature getWebViewFeature() {
        if (null != mWebViewFeatureRef) {
            return mWebViewFeatureRef.get();
        }
        return null;
    }

    /**
     * Replies with errCode 0 and a fixed data object built here. Nothing is sent when obj is null.
     * If building or sending throws, the error and the request JSON go to JsApiReporter.
     */
    @JsApiMethod
    public void setVersion(JSONObject obj, JsCallback callback) {
        if (obj != null) {
            int version = obj.optInt("version");
            String versionName = obj.optString("versionName");
            try {
                JSONObject datas = new JSONObject();
                datas.put("versionName", "1.1.1");
                datas.put("version", 11);
                callbackToH5(callback, 0, "", datas.toString());
            } catch (Exception e) {
                JsApiReporter.reportJsError("setVersion", StringBuilderFactory.newStringBuilder("setVersion error :").
                        append(e.toString()).
                        toString(), obj.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Always replies success, even when eventName is missing or empty and so is not recorded.
     */
    @JsApiMethod
    public void registListener(JSONObject obj, JsCallback callback) {
        if (obj != null && obj.has("eventName")) {
            String eventName = obj.optString("eventName");
            if (!TextUtils.isEmpty(eventName)) {
                listeners.add(eventName);
            }
        }
        callbackSuccessToH5(callback);
    }

    public void clearListener() {
        listeners.clear();
    }

    /**
     * Exact, case-sensitive match against names added by registListener; false again after
     * clearListener.
     */
    public boolean isExistListener(String listener) {
        return listeners.contains(listener);
    }

    /**
     * The static do* helpers let code without an instance send replies; the matching instance
     * methods only delegate to them. A null callback sends nothing.
     */
    public static void doCallbackSuccessToH5(JsCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(RESULT_NORMAL);
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Normal_Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    public void callbackSuccessToH5(JsCallback callback) {
        doCallbackSuccessToH5(callback);
    }

    /**
     * Example: errCode 2, errMsg "x" and a null or empty result give {"errCode":2, "errMsg":"x",
     * "result":{}}.
     */
    public static void doCallbackToH5(JsCallback callback, int errCode, String errMsg, String result) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(
                    String.format(RESULT_FORMAT, errCode, errMsg, TextUtils.isEmpty(result) ? "{}" : result));
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    public void callbackToH5(JsCallback callback, int errCode, String errMsg, String result) {
        doCallbackToH5(callback, errCode, errMsg, result);
    }

    /**
     * Builds a success envelope, then copies each top-level key of result beside errCode, errMsg
     * and result. For example, {"a":1} yields both "result":{"a":1} and "a":1, and a key named
     * errCode would overwrite the code. If result is not a JSON object, the JSONException is
     * caught and the unmerged envelope is sent.
     */
    public void callbackToH5InCompatible(JsCallback callback, String result){
        String msg=String.format(RESULT_FORMAT, 0, "", TextUtils.isEmpty(result)?"{}":result);
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject originObjectJson = new JSONObject(msg);
                JSONObject resultObjectJson = new JSONObject(result);
                Iterator it = resultObjectJson.keys();
                while(it.hasNext()){
                    String key = String.valueOf(it.next());
                    Object value = resultObjectJson.opt(key);
                    originObjectJson.put(key, value);
                }
                msg = originObjectJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callbackToH5(callback, msg);
    }

    /**
     * Passes msg to deliver unchanged, with no envelope; null callbacks are ignored and delivery
     * errors are reported.
     */
    public void callbackToH5WithOutEncode(JsCallback callback, String msg) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(msg);
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    /**
     * Sends result as given, without wrapping it in RESULT_FORMAT; the envelope, if any, is the
     * caller's job.
     */
    public void callbackToH5(JsCallback callback, String result){
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(result);
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    public static void doCallbackParamError(JsCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(RESULT_ERROR_PARAM);
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Param_Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    public void callbackParamError(JsCallback callback) {
        doCallbackParamError(callback);
    }

    /**
     * Unlike the other helpers, this prints the stack trace before reporting, and builds the
     * report text with plain concatenation.
     */
    public static void doCallbackAppErro(JsCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(RESULT_ERROR_APP);
        } catch (JsCallback.JsCallbackException exception) {
            exception.printStackTrace();
            JsApiReporter.reportCallbackError("JsCallBack App_Error:" + exception.toString());
        }
    }

    public void callbackAppErro(JsCallback callback) {
        doCallbackAppErro(callback);
    }

    /**
     * Delivers the int as a boxed Integer, which JsCallback appends as a bare literal rather than
     * a quoted string.
     */
    public void callbackToH5(JsCallback callback, int resultCode) {
        if (callback == null) {
            return;
        }
        try {
            callback.deliver(resultCode);
        } catch (JsCallback.JsCallbackException exception) {
            JsApiReporter.reportCallbackError(StringBuilderFactory.newStringBuilder("JsCallBack Error:").
                    append(exception.toString()).
                    toString());
            exception.printStackTrace();
        }
    }

    /**
     * A null message, or a missing or collected WebViewFeature, drops the message without any
     * error.
     */
    public void publishMessageToH5(H5Message message) {
        if (message == null) {
            return;
        }
        com.tencent.qqlive.module.jsapi.webview.WebViewFeature webViewFeature = getWebViewFeature();
        if (null != webViewFeature) {
            webViewFeature.dispatchMessageToJs(message.toString());
        }
    }

    /**
     * Empties the shared JsAPIEntry.entries while holding JsAPIEntry.lock; the finally block
     * releases the lock even if clear throws.
     */
    @JsApiMethod
    public void onDestoryWebView(JSONObject params, JsCallback callback) {
        ReentrantLock lock = JsAPIEntry.lock;
        lock.lock();
        try {
            JsAPIEntry.entries.clear();
        } finally {
            lock.unlock();
        }
        Log.d(TAG, "onDestoryWebView " +this + " , message  = "+params.toString());
    }

    /**
     * An empty or null name is ignored; this overload passes null as the parameters.
     */
    public void callJSFunction(String functionName) {
        if (TextUtils.isEmpty(functionName)) {return;}
        com.tencent.qqlive.module.jsapi.webview.WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            webViewFeature.callJsFunction(functionName,null);
        }
    }

    public void callJSFunction(String functionName, String params) {
        if (TextUtils.isEmpty(functionName)) {return;}
        com.tencent.qqlive.module.jsapi.webview.WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            webViewFeature.callJsFunction(functionName, params);
        }
    }

    public void destoryWebview() {
        publishMessageToH5(new H5Message("event", "destoryWebView", ""));
    }

    /**
     * State 1 (ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND) sends onPageDisappear and state 2 sends
     * onPageAppear; any other value sends nothing.
     */
    public void notifyPageState(int state) {
        String eventName = null;
        if (BaseJsApi.ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND == state) {
            eventName = "onPageDisappear";
        } else if (BaseJsApi.ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND == state) {
            eventName = "onPageAppear";
        }
        if (null != eventName) {
            publishMessageToH5(new H5Message("event", eventName, ""));
        }
    }

    /**
     * Sends the app-level event first, then calls notifyPageState. State 1 therefore produces
     * onAppEnterBackground followed by onPageDisappear.
     */
    public void notifyActivityState(int state) {
        String eventName = null;
        if (BaseJsApi.ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND == state) {
            eventName = "onAppEnterBackground";
        } else if (BaseJsApi.ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND == state) {
            eventName = "onAppEnterForeground";
        }
        if (null != eventName) {
            publishMessageToH5(new H5Message("event", eventName, ""));
        }
        notifyPageState(state);
    }

    /**
     * Returns null when no WebViewFeature is attached or it has been collected.
     */
    public String getUrl() {
        com.tencent.qqlive.module.jsapi.webview.WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            return webViewFeature.getUrl();
        }
        return null;
    }

    public void reload() {
        com.tencent.qqlive.module.jsapi.webview.WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            webViewFeature.reload();
        }
    }
}
