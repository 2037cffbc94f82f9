/*
 * Adds a floating ball view to the activity's WindowManager and, on a tap, opens a dialog hosting
 * a web view that is kept between openings. show binds the activity, replaces any earlier ball and
 * records a dismiss callback. dismiss closes the panel, removes the ball and runs that callback
 * once. FloatBallView.state is set to 1 when a ball is added and back to 0 when it is removed.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatBallConfig;
import com.iap.common.floating.model.FloatBallView;
import com.iap.common.util.ActivityUtils;
import com.iap.common.web.FloatWebView;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;

/**
 * The floating ball in a window over the bound activity, and its panel (the page at panelUrl),
 * which a tap on the ball opens.
 */
public final class FloatBallWindow {
    public FloatBallView ballView;
    public WeakReference activityRef;
    public Application application;
    public Activity activity;
    public WindowManager windowManager;
    /**
     * Read only when showPanel has to build the web view; changing it later does not reload an
     * existing panel.
     */
    public String panelUrl;
    public FloatWebView panelView;
    public Dialog panel;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Run once when the ball goes away.
     */
    private Runnable onDismiss;

    /**
     * Loads the panel page ahead, so that it shows at once.
     */
    public final void initPanel(String url) {
        panelView = new FloatWebView(activity);
        if (!TextUtils.isEmpty(url)) panelView.loadUrl(url);
    }

    public final void bindActivity(Activity activity) {
        this.activity = activity;
        this.activityRef = activity == null ? null : new WeakReference<>(activity);
        this.windowManager = activity == null ? null : activity.getWindowManager();
        this.application = activity == null ? null : activity.getApplication();
    }

    /**
     * Shows the ball for config over the activity, in place of a ball already shown.
     */
    public final void show(WeakReference activityRef, FloatBallConfig config, Runnable onDismiss) {
        Activity act = activityRef == null ? null : (Activity) activityRef.get();
        // An invalid activity leaves any current ball and callback untouched.
        if (ActivityUtils.isInvalid(act)) return;
        // The old ball is removed through the old window manager, before bindActivity replaces it.
        removeBall();
        bindActivity(act);
        this.onDismiss = onDismiss;
        ballView = new FloatBallView(act, config);
        ballView.setOnClickListener(v -> showPanel());
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // NaN means no saved position and puts the ball in the top-left corner; for example,
        // positionX 120.7 becomes x 120.
        layoutParams.x = Float.isNaN(config.positionX) ? 0 : (int) config.positionX;
        layoutParams.y = Float.isNaN(config.positionY) ? 0 : (int) config.positionY;
        windowManager.addView(ballView, layoutParams);
        FloatBallView.state = 1;
    }

    public final void showPanel() {
        if (ActivityUtils.isInvalid(activity)) return;
        // The panel web view is built lazily and reused, so its page state survives when the
        // dialog closes.
        if (panelView == null) initPanel(panelUrl);
        View view = LayoutInflater.from(activity).inflate(R.layout.iap_float_panel_view_port, null);
        // A view can have only one parent, so the web view is detached from the last dialog before
        // it joins the new layout.
        if (panelView.getParent() != null) ((ViewGroup) panelView.getParent()).removeView(panelView);
        ((ViewGroup) view.findViewById(R.id.panel_web_view)).addView(panelView);
        Dialog shown = new Dialog(activity, R.style.Iap_Float_Center);
        shown.setContentView(view);
        view.findViewById(R.id.close).setOnClickListener(v -> shown.dismiss());
        // Only the newest dialog is kept; the close button dismisses it, but panel still refers to
        // it until dismiss runs.
        panel = shown;
        shown.show();
    }

    /**
     * Lays the ball out again, after the screen turned.
     */
    public final void refreshLayout() {
        // Does nothing unless the ball is attached; the same params are applied again.
        if (ballView != null && ballView.getParent() != null) windowManager.updateViewLayout(ballView, layoutParams);
    }

    public final void dismiss(boolean withPanel) {
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
        removeBall();
        // With withPanel false, the panel web view survives for the next showPanel.
        if (withPanel && panelView != null) {
            panelView.destroy();
            panelView = null;
        }
        // The callback is cleared before it runs, so a dismiss called from inside it does not run
        // it again.
        Runnable dismissed = onDismiss;
        onDismiss = null;
        if (dismissed != null) dismissed.run();
    }

    private void removeBall() {
        if (ballView == null) return;
        if (ballView.getParent() != null) windowManager.removeViewImmediate(ballView);
        ballView = null;
        FloatBallView.state = 0;
    }
}
