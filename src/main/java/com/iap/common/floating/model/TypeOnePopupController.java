/*
 * Supplies one shared controller for a centred image popup. layout() picks the landscape or
 * portrait layout by the activity's current orientation. bind() fills that layout's image view
 * with the matching image from the popup info and returns the view.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.iap.common.util.OrientationUtils;
import com.iap.sdk.billingclient.R;

/**
 * Type 1: an image in the centre of the screen.
 */
public final class TypeOnePopupController extends PopupController {
    public static final TypeOnePopupController INSTANCE = new TypeOnePopupController();

    @Override
    protected int layout(Activity activity) {
        return OrientationUtils.isHorizontal(activity) ? R.layout.iap_float_image_view_land : R.layout.iap_float_image_view_port;
    }

    @Override
    protected int style() {
        return R.style.Iap_Float_Center;
    }

    @Override
    protected View bind(View view, FloatingPopupInfo info, Activity activity) {
        ImageView image = view.findViewById(R.id.image);
        // Uses the same orientation test as layout(), so a landscape layout gets landscapeImage
        // and a portrait one gets portraitImage.
        loadImage(image, OrientationUtils.isHorizontal(activity) ? info.landscapeImage : info.portraitImage);
        return image;
    }
}
