/*
 * Resets the client when the remote billing process dies. It unlinks the death recipient and
 * clears the stored floating token and the service reference. It then sets the connection state to
 * 0 and calls handleDisconnect.
 */
package com.iap.common.model;

import android.os.IBinder;
import android.util.Log;

/**
 * 当服务端异常退出的时候，会回调binderDied函数。
 */
public final class DeathRecipientImpl implements IBinder.DeathRecipient {
    public final BillingClientBase billing;

    public DeathRecipientImpl(BillingClientBase billingClientBase) {
        this.billing = billingClientBase;
    }

    @Override
    public final void binderDied() {
        Log.d(billing.tag, "DeathRecipient.binderDied");
        com.xiaomi.billingclient.c billingManager = billing.billingManager;
        // Unlinking is skipped when the service reference is already null.
        if (billingManager != null) {
            ((com.xiaomi.billingclient.a_2) billingManager).a.unlinkToDeath(billing.deathRecipient, 0);
        }
        FloatingStateHolder.instance.token = "";
        // These fields are reset before handleDisconnect is called.
        billing.billingManager = null;
        billing.connectionState = 0;
        billing.handleDisconnect();
    }
}
