/*
 * Stand-in for the Qimei ("Qsea") device-id SDK (com.ola.qsea), which no registry serves. Instead
 * of asking the vendor's server, init() derives the ids on the device: a SHA-256 of the app key,
 * the Android id (when the strategy allows it) and an install id kept in its own preferences.
 */
package com.ola.qsea.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class QseaSDK implements IQseaSDK {
    private static final Map<String, QseaSDK> INSTANCES = new HashMap<>();

    private final String appKey;
    private final QseaStrategy strategy = new QseaStrategy();
    private volatile Qsea qsea;
    private volatile String token;

    private QseaSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized QseaSDK getInstance(String appKey) {
        QseaSDK sdk = INSTANCES.get(appKey);
        if (sdk == null) {
            sdk = new QseaSDK(appKey);
            INSTANCES.put(appKey, sdk);
        }
        return sdk;
    }

    @Override
    public QseaStrategy getStrategy() { return strategy; }

    @Override
    public IQseaSDK setLogAble(boolean logAble) { return this; }

    @Override
    public IQseaSDK setChannelID(String channelId) { return this; }

    @Override
    public synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qsea_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        String androidId = strategy.androidId
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
        String id36 = sha256(appKey + "|" + androidId + "|" + installId).substring(0, 36);
        qsea = new Qsea(id36.substring(0, 16), id36);
        token = sha256("token|" + appKey + "|" + id36).substring(0, 32);
    }

    @Override
    public void getQsea(IAsyncQseaListener listener) {
        listener.onQseaDispatch(qsea);
    }

    @Override
    public String getToken() { return token; }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
