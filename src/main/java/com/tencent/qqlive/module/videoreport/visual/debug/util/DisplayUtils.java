/*
 * Measures the screen and a view's on-screen rectangles in pixels. Both rectangle methods shift
 * top up by the system status_bar_height when isStatusBarShown reports a non-fullscreen window for
 * the current activity, and then clamp top at 0. The screen size methods return -1 when no
 * WindowManager is available.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

public final class DisplayUtils {
    /**
     * 获取屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point outPoint = new Point();
            wm.getDefaultDisplay().getSize(outPoint);
            return outPoint.x;
        }
        return -1;
    }

    /**
     * 获取屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null){
            Point outPoint = new Point();
            wm.getDefaultDisplay().getSize(outPoint);
            return outPoint.y;
        }
        return -1;
    }

    /**
     * 获取View相对于整个屏幕的位置
     */
    public static Rect getViewRectOnScreen(View view) {
        // 获取View相对屏幕的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        if (isStatusBarShown()) {
            // 因为上面getLocationOnScreen得到的rect，如果有statusbar，则rect.top会从statusbar高度开始
            rect.top -= Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        }
        // right and bottom are computed from the shifted top, before top is clamped. For example,
        // a screen top of 50 with a 72 px status bar gives top -22 and bottom -22 + height; top
        // then becomes 0, which leaves a shorter rectangle.
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        rect.top = Math.max(rect.top, 0);
        return rect;
    }

    /**
     * 获取View可见区域相对于整个屏幕的位置
     */
    public static Rect getVisibleRectOnScreen(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Only top is changed here; left, right and bottom stay as getGlobalVisibleRect reported
        // them.
        if (isStatusBarShown()) {
            // 因为上面getGlobalVisibleRect得到的rect，如果有statusbar，则rect.top会从statusbar高度开始。
            rect.top -= Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        }
        rect.top = Math.max(rect.top, 0);
        return rect;
    }

    /**
     * 是否显示statusbar
     */
    public static boolean isStatusBarShown() {
        // With no resolvable activity the status bar counts as hidden, so no offset is applied;
        // otherwise it counts as shown whenever FLAG_FULLSCREEN is absent from the window flags.
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity != null) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            return ((layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        }
        return false;
    }
}
