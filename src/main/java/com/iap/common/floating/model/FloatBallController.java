package com.iap.common.floating.model;

import com.iap.common.floating.FloatBallWindow;

public abstract class FloatBallController {
    /**
     * The one floating ball window.
     */
    public static final FloatBallWindow INSTANCE = new FloatBallWindow();
}
