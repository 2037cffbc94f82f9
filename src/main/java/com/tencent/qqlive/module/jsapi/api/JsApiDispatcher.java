package com.tencent.qqlive.module.jsapi.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.module.jsapi.webview.WebViewFeature;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the page's calls to the @JsApiMethod methods of its BaseJsApi. A call is the JSON
 * {"method", "params", "callbackId"}; the method runs on the main thread and answers
 * through a JsCallback to the bridge object named injectName. dispatch returns {"code", "result"}:
 * 200 when the method was started, 404 when there is none of that name, 400 for a bad call.
 */
public final class JsApiDispatcher implements JsCallJava {
    public final String injectName;
    public final Map<BaseJsApi, Map<String, Method>> jsApis = new LinkedHashMap<>();
    /** The bridge object's method stubs; its bridge code comes from JsBridgeScripts. */
    public String preloadInterfaceJs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsApiDispatcher(Context context, String injectName, BaseJsApi jsApi) {
        this.injectName = injectName;
        preloadInterfaceJs = "javascript:(function(){var a=window." + injectName + "=window." + injectName + "||{};"
                + buildJsApiStub(jsApi, jsApi.getClass().getName())
                + "null;(window.__jsApiBridges=window.__jsApiBridges||{})['" + injectName + "']=a;})();";
    }

    /** Registers jsApi and returns a stub per method, ending with the slot for further stubs. */
    public StringBuilder buildJsApiStub(BaseJsApi jsApi, String className) {
        Map<String, Method> methods = new HashMap<>();
        StringBuilder sb = new StringBuilder("/*").append(className).append("*/");
        for (Method method : jsApi.getClass().getMethods()) {
            if (method.isAnnotationPresent(JsApiMethod.class)) {
                methods.put(method.getName(), method);
                sb.append("a.").append(method.getName()).append("=function(p,c){return a.invoke('")
                        .append(method.getName()).append("',p,c)};");
            }
        }
        jsApis.put(jsApi, methods);
        return sb.append("a.extraMethodStub=");
    }

    public String dispatch(WebViewFeature webView, String json) {
        try {
            JSONObject call = new JSONObject(json);
            String name = call.optString("method");
            for (Map.Entry<BaseJsApi, Map<String, Method>> entry : jsApis.entrySet()) {
                Method method = entry.getValue().get(name);
                if (method == null) {
                    continue;
                }
                JSONObject params = call.optJSONObject("params");
                JsCallback callback = new JsCallback(webView, injectName, call.optInt("callbackId"), -1);
                mainHandler.post(new JsMethodInvoker(method, entry.getKey(),
                        new Object[]{params == null ? new JSONObject() : params, callback}));
                return result(200, "");
            }
            return result(404, "no method " + name);
        } catch (JSONException e) {
            // Not a bridge call (an ordinary prompt): code 100 tells the client to pass it on.
            return result(100, e.toString());
        }
    }

    private static String result(int code, String result) {
        try {
            return new JSONObject().put("code", code).put("result", result).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
