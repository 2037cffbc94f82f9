package com.renrinex.android.asdk.channel.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie helpers for WebView pages. rewriteCookies reads its own parameter, not the static set of
 * the same name.
 */
public final class WebCookieUtil {

    public static final HashSet<String> excludedCookieNames = new HashSet<>();
    public static final HashSet<String> trustedDomains = new HashSet<>();
    static {
        excludedCookieNames.add("app_client_id");
        excludedCookieNames.add("app_lang");
        excludedCookieNames.add("from_channel_id");
        excludedCookieNames.add("app_client_version");
        excludedCookieNames.add("android_client_id");
        excludedCookieNames.add("app_cirsi");
        excludedCookieNames.add("app_cirdi");
        trustedDomains.add("intranet.example");
        trustedDomains.add("gamehub.example");
        trustedDomains.add("appstore-one.example");
        trustedDomains.add("appstore-two.example");
        trustedDomains.add("appstore-three.example");
        trustedDomains.add("appstore-four.example");
        trustedDomains.add("sdk-portal.example");
        trustedDomains.add("sdk-portal-net.example");
        trustedDomains.add("upload-service.example");
    }
    /**
     * Re-sets the cookie for url with its stored pairs, minus the named ones, scoped to the root
     * domain. An unparsable url or no stored cookie leaves it unchanged.
     */
    public static void rewriteCookies(Context context, String url, Set<String> excludedCookieNames) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        // Drop the cookies whose names are in the given set
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);
        if (cookieString == null) {
            return;
        }
        String[] cookies = cookieString.split(";");
        List<String> cookieList = new ArrayList<>();
        for (String s : cookies) {
            // Segments without '=' are dropped. Names are trimmed for the check, and kept segments
            // when they are set again.
            int i = s.indexOf("=");
            if (i < 0) {
                continue;
            }
            String name = s.substring(0, i).trim();
            if (excludedCookieNames.contains(name)) {
                continue;
            }
            cookieList.add(s);
        }
        // Add constant cookies
        String attributes = ";path=/;domain=." + getRootDomain(httpUrl);
        // 重新set所有cookies,需要设置domain为大盘; setCookie takes one pair per call
        for (String s : cookieList) {
            cookieManager.setCookie(url, s.trim() + attributes);
        }
    }

    /**
     * Example: "a.b.example.com" gives "example.com". A host with one dot or none, such as
     * "example.com" or "localhost", comes back whole.
     */
    public static String getRootDomain(HttpUrl url) {
        String host = url.host();
        // Keeps the last two labels of the host
        int startIndex = host.lastIndexOf(".", host.lastIndexOf(".") - 1);
        if (startIndex < 0) {
            return host;
        }
        return host.substring(startIndex + 1);
    }

    public static Cookie buildCookie(String key, String value, String domain) {
        // domain() rather than hostOnlyDomain() lets the cookie match subdomains as well.
        return new Cookie.Builder().name(key).value(value).domain(domain).build();
    }
    /**
     * An empty url or cookie string does nothing. flush() writes the store to disk so the cookie
     * survives a restart.
     */
    public static void syncCookies(Context context, String url, String cookies){
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)){
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies);
        cookieManager.flush();
    }
}
