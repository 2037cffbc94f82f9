/*
 * Sends the app's billing calls to a bound service and hands each result to the listener stored
 * for it. startConnection binds with an explicit service intent, unless the client is already
 * connected or a bind is pending. service() gives out billingManager only while connectionState is
 * 2 and throws RemoteException otherwise. The sku and purchase queries send their arguments and
 * route a(String) to a parse method, and a(int, String) or any local exception to a post method,
 * using -1 for local failures. launchBillingFlow also records the first activity and retries
 * bindFloating, which floatingShown guards.
 */
package com.iap.common.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.iap.common.constants.AppConstants;
import com.iap.common.floating.model.FloatingManager;
import com.iap.common.web.LoginWebListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.xiaomi.billingclient.c;
import com.xiaomi.billingclient.d_2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc : 绑定计费服务，转发请求
 * Binds the store app's billing service and sends each request to it; the answers come back
 * through d_2 callbacks and are posted to the listeners on the main thread.
 */
public abstract class BillingClientBase {
    public final String tag = "BillingClient";
    /**
     * Bound to the main looper, so every listener post below runs on the UI thread, whatever
     * thread the reply arrives on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public int pluginVersion;
    /**
     * Set only when still null, so the first activity passed to launchBillingFlow stays the host
     * for the floating ball.
     */
    public Activity floatingActivity;
    public boolean floatingShown;
    /**
     * The client config (floating ball and popups) the service handed over; null until then.
     */
    public String floatingConfig;
    public c billingManager;
    /**
     * 0 disconnected, 2 connected.
     */
    public int connectionState;
    /**
     * Stops a second bindService while one is pending; handleDisconnect and a refused bind clear
     * it.
     */
    public boolean connecting;
    public final IBinder.DeathRecipient deathRecipient = new DeathRecipientImpl(this);

    public abstract void parseSkuDetails(String responseMsg);

    public abstract void parseQueryPurchases(String responseMsg);

    /**
     * Called by startConnection instead of binding again when connectionState is already 2.
     */
    public abstract void checkAlreadyConnected();

    public void reportEvent(String event, String msg) {
        Log.d(tag, event + ": " + msg);
    }

    /**
     * Clears connecting so a later startConnection can bind again; connectionState is left as it
     * is here.
     */
    public void handleDisconnect() {
        connecting = false;
        BillingClientStateListener listener = impl().billingStateListener;
        if (listener != null) handler.post(listener::onBillingServiceDisconnected);
    }

    public final void startConnection(BillingClientStateListener listener) {
        // The listener is stored before the connection checks, so even the early returns replace
        // the previous one.
        impl().billingStateListener = listener;
        FloatingStateHolder.instance.packageName = context.getPackageName();
        if (connectionState == 2) {
            checkAlreadyConnected();
            return;
        }
        if (connecting) return;
        connecting = true;
        Intent intent = new Intent(AppConstants.SERVICE_ACTION).setPackage(AppConstants.SERVICE_PACKAGE);
        // bindService returns false when no service matches or binding is refused; the setup then
        // fails with code 3, posted to the given listener.
        if (!context.bindService(intent, new ServiceConnectionImpl(this), Context.BIND_AUTO_CREATE)) {
            connecting = false;
            BillingResult unavailable = result(3, "billing service unavailable");
            if (listener != null) handler.post(() -> listener.onBillingSetupFinished(unavailable));
        }
    }

    public final void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        impl().skuDetailsListener = listener;
        try {
            // For example, ("inapp", ["a","b"]) is sent as {"skuType":"inapp","skus":["a","b"]}.
            JSONObject params = new JSONObject().put("skuType", skuType).put("skus", new JSONArray(skus));
            service().querySkuDetails(params.toString(), new d_2() {
                @Override
                public void a(String data) {
                    parseSkuDetails(data);
                }

                @Override
                public void a(int code, String msg) {
                    impl().postSkuDetails(result(code, msg), Collections.emptyList());
                }
            });
        } catch (Exception e) {
            // Catches JSON errors as well as the RemoteException from service(); both are reported
            // as -1 with the exception's message and an empty list.
            impl().postSkuDetails(result(-1, e.getMessage()), Collections.emptyList());
        }
    }

    public final void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        impl().purchasesListener = listener;
        try {
            service().queryPurchases(skuType, new d_2() {
                @Override
                public void a(String data) {
                    parseQueryPurchases(data);
                }

                @Override
                public void a(int code, String msg) {
                    impl().postQueryPurchases(result(code, msg), Collections.emptyList());
                }
            });
        } catch (RemoteException e) {
            impl().postQueryPurchases(result(-1, e.getMessage()), Collections.emptyList());
        }
    }

    /**
     * The activity also hosts the floating ball and popups, once the service handed their config.
     */
    public final void launchBillingFlow(Activity activity, String sku, String skuType, String accountId, String profileId) {
        if (floatingActivity == null) floatingActivity = activity;
        bindFloating();
        try {
            JSONObject params = new JSONObject().put("sku", sku).put("skuType", skuType)
                    .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
            c service = service();
            // service() is called before the dialog task is posted, so a disconnected client
            // throws before any dialog is queued.
            handler.post(new PaymentDialogTask(impl()));
            service.launchBillingFlow(params.toString(), new d_2() {
                @Override
                public void a(String purchase) {
                    // A successful purchase is reported with response code 0 together with the
                    // purchase text.
                    impl().postPurchasesUpdated(0, purchase);
                }

                @Override
                public void a(int code, String msg) {
                    impl().postPurchasesUpdated(code, msg);
                }
            });
        } catch (Exception e) {
            impl().postPurchasesUpdated(-1, e.getMessage());
        }
    }

    public final void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        impl().consumeListener = listener;
        try {
            service().consume(purchaseToken, new CashierConsumeCallback(impl(), purchaseToken));
        } catch (RemoteException e) {
            impl().postConsumeResult(result(-1, e.getMessage()), "");
        }
    }

    /**
     * Signs in to the store account for a web page.
     */
    public final void doLogin(LoginWebListener listener) {
        try {
            service().login(new DoLoginCallback(impl(), listener));
        } catch (RemoteException e) {
            // A failure to reach the service is reported to the listener directly on the calling
            // thread, not through handler.
            listener.onLoginFailure();
        }
    }

    /**
     * Starts the floating ball and popups over floatingActivity once: it needs plugin version 113
     * or later and the config from the service.
     */
    public final void bindFloating() {
        Activity activity = floatingActivity;
        // Each failed condition returns quietly; NetDataCallback and launchBillingFlow both call
        // this again, so whichever of config or activity arrives last starts the ball.
        if (pluginVersion < 113 || activity == null || floatingShown || floatingConfig == null) return;
        floatingShown = true;
        // Registered on the application, so the watcher is told about the lifecycle of every
        // activity, not only this one.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher(this, activity));
        // Only a weak reference is handed over, so the manager does not keep the activity alive.
        FloatingManager.instance.bindActivity(new WeakReference<>(activity), floatingConfig);
    }

    private c service() throws RemoteException {
        if (connectionState != 2 || billingManager == null) {
            throw new RemoteException("billing service disconnected");
        }
        return billingManager;
    }

    /**
     * Assumes every concrete subclass is BillingClientImpl; any other subclass fails with
     * ClassCastException at the first call.
     */
    private BillingClientImpl impl() {
        return (BillingClientImpl) this;
    }

    private BillingResult result(int code, String msg) {
        // resultBuilder is a shared field, so each call overwrites the code and message before
        // building.
        return impl().resultBuilder.setResponseCode(code).setDebugMessage(msg).build();
    }
}
