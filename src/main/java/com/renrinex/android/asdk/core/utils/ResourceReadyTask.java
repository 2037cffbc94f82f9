/*
 * Main-thread task that GlideLoadListener posts once an image is ready; it calls the listener's
 * callback onSuccess.
 */
package com.renrinex.android.asdk.core.utils;

import android.graphics.drawable.Drawable;

public final class ResourceReadyTask implements Runnable {
    public final GlideLoadListener listener;
    public final Drawable drawable;

    public ResourceReadyTask(GlideLoadListener listener, Drawable drawable) {
        this.listener = listener;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // The callback is read when the task runs, not when it is posted.
        listener.callback.onSuccess();
    }
}
