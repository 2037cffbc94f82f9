/*
 * Reports screen dimensions and a size-class flag from the given context. getScreenSizeJson reads
 * the real metrics on each call. getScreenSize caches the first non-zero width and height in
 * static fields and reuses them.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONObject;

public final class DisplayInfo {
    public static int screenHeight = 0;
    public static int screenWidth = 0;

    /**
     * 屏幕真实分辨率
     *
     * @param context 上下文
     * @return 含宽W、高H的JSON字符串，失败时为空串
     */
    public static String getScreenSizeJson(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics counts the full panel, including areas used by system bars, so it can
            // exceed what getMetrics reports in getScreenSize.
            wm.getDefaultDisplay().getRealMetrics(dm);
            JSONObject screenSizeObj = new JSONObject();
            screenSizeObj.put("W", dm.widthPixels);
            screenSizeObj.put("H", dm.heightPixels);
            return screenSizeObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits; LARGE and XLARGE both compare greater or equal, so both yield
        // "1".
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 屏幕宽高
     *
     * @param context 上下文
     * @return 形如 "W:宽; H:高" 的字符串
     */
    public static String getScreenSize(Context context) {
        try {
            // The cache is filled only while both values are zero. After a failure they stay zero,
            // this call returns "W:0; H:0", and the next call retries.
            if (screenWidth == 0 && screenHeight == 0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringBuilderFactory.newStringBuilder("W:")
                .append(screenWidth)
                .append("; H:")
                .append(screenHeight)
                .toString();
    }
}
