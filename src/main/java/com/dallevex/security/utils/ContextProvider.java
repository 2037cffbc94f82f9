/*
 * Finds the process Application by reflection and reads feature bits from the host app's manifest
 * meta-data.
 */
package com.dallevex.security.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用 Context 及功能开关
 */
public final class ContextProvider {
    /**
     * 当前进程的 Application（取自 ActivityThread），取不到时为 null。
     */
    public static Context getContext() {
        try {
            // ActivityThread is a hidden framework class, so it is reached by reflection; any
            // lookup or invoke failure yields null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 宿主应用在 meta-data HY_FLAGS（位掩码，第 n 位对应功能 n）里开启的功能；未开启或读取失败为 false。
     */
    public static boolean checkFlag(int flag) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Example: HY_FLAGS = 5 (binary 101) turns on flags 0 and 2, so checkFlag(1) masks
            // with 2 and gives false; a missing key reads as 0.
            return metaData != null && (metaData.getInt("HY_FLAGS", 0) & (1 << flag)) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
