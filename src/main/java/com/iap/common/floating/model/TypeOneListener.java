/*
 * Clears typeOneShowing when a popup closes, then lets the manager show the next queued popup.
 */
package com.iap.common.floating.model;

public final class TypeOneListener extends PopupListener {

    public TypeOneListener(FloatingManager manager) {
        super(manager);
    }

    @Override
    public final void onDismiss() {
        manager.typeOneShowing = false;
        manager.showNextFromQueue();
    }
}
