/*
 * Static helpers shared by the bridge: the default JsApiBase instance, two switches that both
 * return true, an asset text reader, and a builder for the permission-denied reply.
 * InjectedChromeClient reads the switches to choose how and whether to inject scripts.
 */
package com.tencent.qqlive.module.jsapi.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.qqlive.module.jsapi.api.JsApiBase;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Description: 基本工具类
 */
public final class JsApiUtils {
    /**
     * jsapi 的默认注入实例
     */
    public static JsApiBase defaultHandler = new JsApiBase() {
    };

    /**
     * 是否使用 evaluateJavascript 方法注入脚本
     */
    public static boolean supportsEvaluateJavascript() {
        // Because this returns true, InjectedChromeClient injects scripts with evaluateJavascript
        // rather than loadUrl.
        return true;
    }

    /**
     * 读取asset目录下的文件，返回文本信息
     *
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream inputStream = null;
        String text = "";
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            text = new String(buffer, "UTF-8");
        } catch (Exception e) {
            // Any failure while opening or reading leaves text as "" instead of throwing.
            e.printStackTrace();
        } finally {
            // Closing happens on both the success and failure paths; a close error is only
            // printed.
            if(inputStream!=null) {
                try{
                    inputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * 是否允许注入
     * @return true：支持注入，false：不支持注入
     */
    public static boolean isInjectionAllowed() {
        // Always true, so only InjectedChromeClient's other conditions decide whether the
        // interface is added.
        return true;
    }

    /**
     * 构造权限不足报错信息
     * @param eventName 事件名称
     * @param msg 消息
     * @return 错误结果
     */
    public static String buildPermissionDeniedResult(String eventName, String msg) {
        // Wraps the message in JSON quotes after escaping inner quotes, giving "\"Permission
        // Denied\"".
        String content = "\"" + "Permission Denied".replace("\"", "\\\"") + "\"";
        // Produces {"code": 500, "result": "Permission Denied"}; since code 500 is neither 200 nor
        // 204, reportJsResult files it as an error.
        String result = String.format("{\"code\": %d, \"result\": %s}", 500, content);
        Log.i("JSApiUtils", eventName + " call json: " + msg + " result:" + result);
        return result;
    }
}
