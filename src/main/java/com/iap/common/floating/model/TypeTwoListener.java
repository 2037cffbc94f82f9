/*
 * When a type two popup is dismissed, clears the manager's typeTwoShowing flag and then asks the
 * manager to show the next queued popup.
 */
package com.iap.common.floating.model;

public final class TypeTwoListener extends PopupListener {

    public TypeTwoListener(FloatingManager manager) {
        super(manager);
    }

    @Override
    public final void onDismiss() {
        manager.typeTwoShowing = false;
        manager.showNextFromQueue();
    }
}
