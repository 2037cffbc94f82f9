/*
 * Base for popup callbacks: subclasses decide what closing does, while a tap always goes through
 * onJump.
 */
package com.iap.common.floating.model;

import android.content.Intent;

/**
 * Told when a popup closes, and when the user taps it.
 */
public abstract class PopupListener {
    public final FloatingManager manager;

    public PopupListener(FloatingManager manager) {
        this.manager = manager;
    }

    public abstract void onDismiss();

    public final void onJump(FloatingPopupInfo info) {
        // Other jumpType values do nothing; for example, jumpType 3 ignores jumpUrl.
        if (info.jumpType == 1) {
            manager.openWebPage(info.jumpUrl);
        } else if (info.jumpType == 2) {
            manager.sendIntentAction(info.popUpId, Intent.ACTION_VIEW, info.jumpUrl);
        }
    }
}
