/*
 * Loads an image into an ImageView through Glide, ties the request to the lifecycle of the host
 * object passed in, and attaches a GlideLoadListener. LoadCallback is the success and failure
 * interface that the listener reports through.
 */
package com.renrinex.android.asdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.renrinex.android.asdk.core.ASDKManager;

public abstract class GlideImageLoader {
    public interface LoadCallback {
        void onFailed();

        void onSuccess();
    }

    public static <T> void load(T t, Object url, ImageView iv, RequestOptions options) {
        GlideLoadListener glideLoadListener = new GlideLoadListener();
        RequestManager with = null;
        try {
            // Fragments are used only while added. FragmentActivity is tested before Activity
            // because it is a subclass, so the more specific Glide scope wins.
            if ((t instanceof androidx.fragment.app.Fragment) && ((Fragment) t).isAdded()) {
                with = Glide.with((androidx.fragment.app.Fragment) t);
            } else if ((t instanceof android.app.Fragment) && ((android.app.Fragment) t).isAdded()) {
                with = Glide.with((android.app.Fragment) t);
            } else if (t instanceof FragmentActivity) {
                with = Glide.with((FragmentActivity) t);
            } else if (t instanceof android.app.Activity) {
                with = Glide.with((Activity) t);
            } else if (t instanceof View) {
                with = Glide.with((View) t);
            } else if (t instanceof Context) {
                with = Glide.with((Context) t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // An unmatched type, a null host, or an exception from Glide.with (such as one for a
            // destroyed activity) all fall back to the application context.
            if (with == null) with = Glide.with(ASDKManager.app);
        }
        // Passing a null thumbnail builder requests no thumbnail.
        with.load(url).apply(options).listener(glideLoadListener).thumbnail((RequestBuilder) null).into(iv);
    }
}
