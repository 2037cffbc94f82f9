/*
 * Receives Glide load results and, when a LoadCallback is set, reports them on the main thread
 * through a Handler on the main looper.
 */
package com.renrinex.android.asdk.core.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GlideLoadListener implements RequestListener {

    public GlideImageLoader.LoadCallback callback;

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target target, boolean b) {
        // The callback is checked when Glide calls in, but it is read again when the posted task
        // runs.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed();
                }
            });
        }
        // Returning false lets Glide carry on with its default handling, such as putting the error
        // drawable into the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
        Drawable resource = ((Drawable) o);
        if (callback != null) {
            // ResourceReadyTask reads the callback only when it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new ResourceReadyTask(this, resource));
        }
        return false;
    }
}
