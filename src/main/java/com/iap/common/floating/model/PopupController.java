package com.iap.common.floating.model;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.iap.common.util.ActivityUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Shows one popup at a time in a dialog over the bound activity: its view, a close button and,
 * on a tap of its content, the popup's jump. The listener hears when it closes.
 */
public abstract class PopupController {
    public Dialog dialog;

    protected abstract int layout(Activity activity);

    protected abstract int style();

    protected int gravity() {
        return Gravity.CENTER;
    }

    /**
     * Fills the view and returns the part whose tap jumps.
     */
    protected abstract View bind(View view, FloatingPopupInfo info, Activity activity);

    public final void show(WeakReference activityRef, FloatingPopupInfo info, PopupListener listener) {
        Activity activity = activityRef == null ? null : (Activity) activityRef.get();
        if (ActivityUtils.isInvalid(activity)) {
            listener.onDismiss();
            return;
        }
        dismiss();
        View view = LayoutInflater.from(activity).inflate(layout(activity), null);
        Dialog shown = new Dialog(activity, style());
        shown.setContentView(view);
        shown.getWindow().setGravity(gravity());
        view.findViewById(com.iap.sdk.billingclient.R.id.close).setOnClickListener(v -> shown.dismiss());
        bind(view, info, activity).setOnClickListener(v -> {
            listener.onJump(info);
            shown.dismiss();
        });
        shown.setOnDismissListener(d -> {
            if (dialog == shown) dialog = null;
            listener.onDismiss();
        });
        if (info.dismissTime > 0) view.postDelayed(shown::dismiss, info.dismissTime);
        dialog = shown;
        shown.show();
    }

    public final void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Loads an image off the main thread; the placeholder stays when it cannot be had.
     */
    public static void loadImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) return;
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) view.post(() -> view.setImageBitmap(bitmap));
            } catch (Exception ignored) {
                //忽略
            }
        }).start();
    }
}
