package com.iap.common.floating.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iap.sdk.billingclient.R;

/**
 * The floating ball: its icon, the red point with its count, and the hint label that opens the
 * hint's page. state is 1 while a ball is on screen, 0 when none is.
 */
public final class FloatBallView extends FrameLayout {
    public static int state;

    public FloatBallView(Activity activity, FloatBallConfig config) {
        super(activity);
        inflate(activity, R.layout.iap_floating_ball_left_view, this);
        PopupController.loadImage(findViewById(R.id.float_ball), config.iconAnimate);
        TextView point = findViewById(R.id.float_red_point_left);
        point.setVisibility(config.point > 0 ? VISIBLE : GONE);
        point.setText(String.valueOf(config.point));
        View label = findViewById(R.id.float_ball_label_view);
        HintConfig hint = config.hint;
        if (hint == null || TextUtils.isEmpty(hint.text)) {
            label.setVisibility(GONE);
            return;
        }
        ((TextView) findViewById(R.id.float_ball_label_txt)).setText(hint.text);
        label.setOnClickListener(v -> {
            label.setVisibility(GONE);
            FloatingManager.instance.openWebPage(hint.clickUrl);
        });
        // dismissTime in milliseconds; 0 keeps the hint
        if (hint.dismissTime > 0) postDelayed(() -> label.setVisibility(GONE), hint.dismissTime);
    }
}
