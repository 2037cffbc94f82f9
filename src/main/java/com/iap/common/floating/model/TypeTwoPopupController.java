/*
 * Supplies one shared controller for a toast-like popup. It uses one layout in every orientation
 * and the toast style, and fills its image view from toastImage. It overrides gravity() so the
 * popup is placed at the top of the screen.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.iap.sdk.billingclient.R;

/**
 * Type 2: a toast image at the top of the screen.
 */
public final class TypeTwoPopupController extends PopupController {
    public static final TypeTwoPopupController INSTANCE = new TypeTwoPopupController();

    @Override
    protected int layout(Activity activity) {
        return R.layout.iap_float_toast_view;
    }

    @Override
    protected int style() {
        return R.style.Iap_Float_Toast;
    }

    @Override
    protected View bind(View view, FloatingPopupInfo info, Activity activity) {
        ImageView image = view.findViewById(R.id.img);
        loadImage(image, info.toastImage);
        return image;
    }

    @Override
    protected int gravity() {
        return Gravity.TOP;
    }
}
