/*
 * Queries unfinished orders through a web page. It reads cached orders from preferences, drops
 * entries older than four days, and collects the IDs of orders for the current package. It then
 * calls the page's queryPurchases JavaScript function with them. The page's answer returns through
 * the ResponseCallback set on the web view. With no cache it answers an empty purchase list
 * directly; with no web view it fails with code 6.
 */
package com.iap.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.iap.common.listener.ResponseCallback;
import com.iap.common.util.ActivityUtils;
import com.renrinex.android.asdk.core.utils.PrefsUtils;
import com.iap.common.web.FloatWebView;

/**
 * @desc : 通过H5查询订单
 */
public final class H5PurchaseBridge {
    public final String tag = "b";
    /**
     * While null, every page load fails at once with code 6.
     */
    public FloatWebView webView;
    /**
     * Web view calls are posted here so they run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 查询未完成订单
     *
     * @param skuType    类型
     * @param h5ToResult 回调
     */
    public final void queryPurchases(Context context, String skuType, H5Result h5ToResult) {
        Log.d(tag, "queryPurchasesH5");
        JSONObject params = new JSONObject();
        try {
            params.put("skuType", skuType);
            JSONArray jsonArray;
            // The cache is a JSON array of orders, each with orderTime in milliseconds, pkg and
            // orderId.
            String unknownOrdersCache = PrefsUtils.getString(context, "unknown_orders");
            if (ActivityUtils.isEmpty(unknownOrdersCache) || TextUtils.equals(unknownOrdersCache, "[]")) {
                // 无缓存时返回空列表
                String h5Format = "{purchases:[]}";
                // Answers through the result's callback without loading the page.
                h5ToResult.callback.onSuccess(h5Format);
                return;
            } else {
                // 获取缓存的订单信息
                jsonArray = new JSONArray(unknownOrdersCache);
                JSONArray orderJson = new JSONArray();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject tempOrder = jsonArray.optJSONObject(i);
                    if (tempOrder == null) continue;
                    // A missing orderTime reads as 0, so such an entry always counts as expired
                    // and is removed.
                    long orderTime = tempOrder.optLong("orderTime");
                    String orderPkg = tempOrder.optString("pkg");
                    Date currentTime = new Date();
                    // The limit is 96 * 3600 * 1000 = 345,600,000 ms, which fits in an int; an
                    // order 97 hours old differs by 349,200,000 ms and is removed.
                    long currentData = currentTime.getTime();
                    // 订单保留时长4天
                    if (currentData - orderTime > 96 * 3600 * 1000) {
                        // 删除本条记录
                        jsonArray.remove(i);
                        // Removal shifts later entries down one index, so size and i are both
                        // decremented to visit the entry that moved into slot i.
                        size -= 1;
                        i -= 1;
                    } else if (TextUtils.equals(orderPkg, FloatingStateHolder.instance.packageName)) {
                        // 取本应用包名的订单信息
                        JSONObject order = new JSONObject();
                        // Only the ID is sent, under key "id"; orders of other packages stay
                        // cached but are not sent.
                        order.put("id", tempOrder.optString("orderId"));
                        orderJson.put(order);
                    }
                }
                // 更新缓存
                PrefsUtils.putString(context, "unknown_orders", jsonArray.toString());
                // Added only after the pruned array has been written back to preferences, so
                // expired orders are gone for the next query.
                params.put("orderList", orderJson);
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the page is still called with params as built so far,
            // possibly without orderList.
            e.printStackTrace();
        }
        // The params JSON text is placed inside single quotes to form a javascript: URL.
        String h5Format = "javascript:window.queryPurchases('" + params + "')";
        loadH5Page(h5ToResult, h5Format);
    }

    /**
     * 在webView中加载H5
     */
    public final void loadH5Page(ResponseCallback h5ToResult, String url) {
        // webView为空时直接返回失败
        if (webView == null) {
            // This failure is reported on the caller's thread, not posted.
            h5ToResult.onFailure(6, "request error,please check the network");
            return;
        }
        // 在主线程执行
        mainHandler.post(() -> {
            // The callback is set before loading so the page's answer reaches this request; a
            // later request replaces it.
            webView.setH5ToCallBack(h5ToResult);
            //加载h5
            webView.loadUrl(url);
        });
    }
}
