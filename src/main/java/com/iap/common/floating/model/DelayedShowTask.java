/*
 * Runnable that calls showPopup on its manager with the popup it was built with.
 */
package com.iap.common.floating.model;

/**
 * Tries a popup again after its delay.
 */
public final class DelayedShowTask implements Runnable {
    public final FloatingManager manager;
    /**
     * Held by reference, so later changes to the popup show up when the task runs.
     */
    public final FloatingPopupInfo info;

    public DelayedShowTask(FloatingManager manager, FloatingPopupInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public final void run() {
        manager.showPopup(info);
    }
}
