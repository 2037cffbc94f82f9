/*
 * Loads the host app's PackageInfo with signatures once, at class initialization, and derives from
 * it a cached SHA-1 hex string of the first signature; getAndroidId reads the system ANDROID_ID
 * setting. ASDKManager.app must be set before this class is first touched.
 */
package com.renrinex.android.asdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import com.renrinex.android.asdk.core.ASDKManager;

import java.security.MessageDigest;

public final class DeviceInfoUtils {
    public static String signatureHash;
    public static PackageInfo packageInfo;

    static {
        // A missing package becomes a RuntimeException thrown from the static initializer, which
        // the JVM surfaces as ExceptionInInitializerError, and the class is then unusable.
        try {
            packageInfo = ASDKManager.app.getPackageManager().getPackageInfo(ASDKManager.app.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAndroidId(Context ctx) {
        String androidId = null;
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        }
        return androidId;
    }

    public static String getSignatureSha1() {
        // A cached value is returned first. A failure returns null and caches nothing, so the next
        // call tries again.
        if (!TextUtils.isEmpty(signatureHash)) {
            return signatureHash;
        }
        try {
            Signature[] sigs = packageInfo.signatures;
            // An empty signatures array throws here, is caught below, and gives null.
            Signature sig = sigs[0];
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(sig.toByteArray());
            final byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest yields a
                // 40-character string.
                builder.append(String.format("%02x", b & 0xff));
            }
            signatureHash = builder.toString();
            return signatureHash;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
