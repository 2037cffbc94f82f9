/*
 * Resolves an identifier for the running app and reports its install times as JSON. getAppId
 * memoizes its answer in the static appId field. A fixed package-name table maps to numeric ids,
 * other packages read HY_APPID from the manifest meta-data, and the package name is stored when
 * that yields nothing. getInstallTimeJson reads PackageInfo on each call and keeps no state.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.dallevex.security.utils.ContextProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class AppInfo {
    public static String cachedSource = "";
    public static String cachedLabel = "";
    public static String appId = null;

    /**
     * 获取应用AppId
     *
     * @return AppId String to identify the application.
     */
    public static String getAppId() {
        // Once appId is non-empty, later calls return it directly, so the first resolution fixes
        // the value for the process.
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        Context context = ContextProvider.getContext();
        String appIdentify = context.getPackageName();
        if ("com.duowan.kiwi".equals(appIdentify)) {
            appId = "5008";
        } else if ("com.duowan.live".equals(appIdentify)) {
            appId = "5109";
        } else if ("com.dallevex.nimo".equals(appIdentify) || appIdentify.contains("com.dallevex.nimogameassist")) {
            appId = "1005";
        } else if ("com.hucheng.lemon".equals(appIdentify)) {
            appId = "350001";
        } else if ("com.dallevex.fig".equals(appIdentify)) {
            appId = "5192";
        } else {
            String appId = "";
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // HY_APPID may be a string or an integer; getString gives null for an integer
                    // entry, so the int read with -1 as the absent marker covers that case, e.g.
                    // 1234 becomes "1234".
                    appId = metaData.getString("HY_APPID");
                    if (appId == null) {
                        int intAppId = applicationInfo.metaData.getInt("HY_APPID", -1);
                        if (intAppId != -1) {
                            appId = String.valueOf(intAppId);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appId = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppInfo.appId = appId;
            // Missing meta-data, a failed lookup or an empty value all fall back to the package
            // name, so the field is never left empty here.
            if (appId == null || appId.isEmpty()) {
                AppInfo.appId = appIdentify;
            }
        }

        return appId;
    }

    public static String getInstallTimeJson(Context context) {
        long installTime = -1;
        long lastUpdateTime = -1;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();

        String installTimeString = "unknown";
        String lastUpdateTimeString = "unknown";
        // -1 means the lookup failed, and that value is reported as "unknown".
        if (installTime >= 0) {
            Date d1 = new Date(installTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installTimeString = sdf1.format(d1);
        }
        if (lastUpdateTime >= 0) {
            Date d1 = new Date(lastUpdateTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lastUpdateTimeString = sdf1.format(d1);
        }
        map.put("app_first_install_time", installTimeString);
        map.put("app_update_time", lastUpdateTimeString);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(map);
    }
}
