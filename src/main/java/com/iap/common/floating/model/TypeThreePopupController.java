/*
 * Supplies one shared controller for a centred popup that hosts a web page. Whatever the
 * orientation, it uses a single layout and the centred style. bind() builds a FloatWebView on the
 * activity, adds it to the layout's coupon_web_view container and starts loading the popup info's
 * popupUrl.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.iap.common.web.FloatWebView;
import com.iap.sdk.billingclient.R;

/**
 * Type 3: a web page (popupUrl) in the centre of the screen.
 */
public final class TypeThreePopupController extends PopupController {
    public static final TypeThreePopupController INSTANCE = new TypeThreePopupController();

    @Override
    protected int layout(Activity activity) {
        return R.layout.iap_float_coupon_view;
    }

    @Override
    protected int style() {
        return R.style.Iap_Float_Center;
    }

    @Override
    protected View bind(View view, FloatingPopupInfo info, Activity activity) {
        FloatWebView webView = new FloatWebView(activity);
        ((ViewGroup) view.findViewById(R.id.coupon_web_view)).addView(webView);
        webView.loadUrl(info.popupUrl);
        // Returns the container that holds the web view, not the web view itself.
        return view.findViewById(R.id.coupon_web_view);
    }
}
