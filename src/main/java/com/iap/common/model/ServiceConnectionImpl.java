/*
 * Handles binding to the billing service. On connect it wraps the binder as the billing manager,
 * sets connection state 2, links the death recipient and reads the plugin version. It then sends a
 * request with sdkMode 1 to the configured API URL, tells the app setup finished, and reports an
 * event. On disconnect it clears the manager and resets the state. Remote steps run in try blocks,
 * so a failure is logged and later steps still run.
 */
package com.iap.common.model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.iap.common.constants.AppConstants;
import com.iap.common.util.ErrorMessages;
import com.xiaomi.billingclient.api.BillingResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 计费服务的连接回调
 */
public final class ServiceConnectionImpl implements ServiceConnection {
    public final BillingClientBase billing;

    public ServiceConnectionImpl(BillingClientBase billingClientBase) {
        this.billing = billingClientBase;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(billing.tag, "onServiceConnected");
        // 从iBinder取得计费服务接口，跨进程时使用代理
        com.xiaomi.billingclient.c billingManager;
        if (iBinder == null) {
            billingManager = null;
        } else {
            // queryLocalInterface returns the service object itself when it lives in this process;
            // otherwise a new a_2 is built around the binder.
            IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.billingclient.IBillingManager");
            billingManager = localInterface instanceof com.xiaomi.billingclient.c
                    ? (com.xiaomi.billingclient.c) localInterface
                    : new com.xiaomi.billingclient.a_2(iBinder);
        }
        billing.billingManager = billingManager;
        //更改当前的连接状态
        billing.connectionState = 2;
        //get pluginVersion and notify dispatch mode
        Log.d(billing.tag, "notifyDispatchMode");
        try {
            // Cleared first, so it is false even when the calls below throw.
            billing.connecting = false;
            // With a null binder this throws NullPointerException, caught below, so linking and
            // the version read are skipped.
            iBinder.linkToDeath(billing.deathRecipient, 0);
            // If the manager is the local object, this cast throws ClassCastException, which is
            // caught, and pluginVersion keeps its previous value.
            billing.pluginVersion = ((com.xiaomi.billingclient.a_2) billing.billingManager).a();
            Log.d(billing.tag, "pluginVersion = " + billing.pluginVersion);
        } catch (Exception e) {
            Log.d(billing.tag, "notifyDispatchMode fail = " + e.getMessage());
        }
        JSONObject json = new JSONObject();
        try {
            // The key is a non-null literal, so this put cannot throw; the catch only satisfies
            // the checked exception.
            json.put("sdkMode", 1);
        } catch (JSONException ignored) {
            //忽略
        }
        String param = json.toString();
        String url = AppConstants.apiUrl;
        // Bound to this client and handed over with the request.
        NetDataCallback netDataCallback = new NetDataCallback(billing);
        try {
            ((com.xiaomi.billingclient.a_2) billing.billingManager).a(param, url, netDataCallback);
        } catch (Exception e) {
            Log.d(billing.tag, "sendNetData fail = " + e.getMessage());
        }
        // Requires the client to be a BillingClientImpl; the listener is called directly here, on
        // the thread running onServiceConnected, not through the handler.
        final BillingClientImpl billingClientImpl = (BillingClientImpl) billing;
        if (billingClientImpl.billingStateListener != null) {
            // Reported as success even if linking, the version read or the request failed above.
            BillingResult billingResult = billingClientImpl.resultBuilder.setResponseCode(0).setDebugMessage("service bind success").build();
            billingClientImpl.billingStateListener.onBillingSetupFinished(billingResult);
        }
        //添加插件的埋点信息
        billing.reportEvent("cashier_process", ErrorMessages.getMessage(30));
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Unlike binderDied, this neither clears the floating token nor calls handleDisconnect.
        Log.d(billing.tag, "onServiceDisconnected");
        //置空服务
        billing.billingManager = null;
        billing.connectionState = 0;
    }
}
