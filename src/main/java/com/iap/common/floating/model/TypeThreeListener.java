/*
 * When a type three popup is dismissed, clears the manager's typeThreeShowing flag and then asks
 * the manager to show the next queued popup.
 */
package com.iap.common.floating.model;

public final class TypeThreeListener extends PopupListener {

    public TypeThreeListener(FloatingManager manager) {
        super(manager);
    }

    @Override
    public final void onDismiss() {
        manager.typeThreeShowing = false;
        manager.showNextFromQueue();
    }
}
