package com.renrinex.android.asdk.core;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.renrinex.android.asdk.core.log.LogUtil;
import com.renrinex.android.asdk.core.report.datong.DatongReport;

public final class WebViewHook {
    /**
     * Wraps the provider held at call time. The field is written last, so any failure leaves
     * WebView untouched and is only logged.
     */
    public static void hookWebViewFactory() {
        try {
            // 获取 WebViewFactory 类
            Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            // 获取 sProviderInstance 字段
            Field sProviderInstanceField = webViewFactoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            // 获取原始的 Provider 实例
            Object originalProvider = sProviderInstanceField.get(null);
            if (originalProvider == null) {
                // No WebView made yet: have the factory load its provider now, so there is one to wrap
                Method getProvider = webViewFactoryClass.getDeclaredMethod("getProvider");
                getProvider.setAccessible(true);
                originalProvider = getProvider.invoke(null);
            }
            LogUtil.debug("WebViewHook", "-----originalProvider-----" + originalProvider);
            // 获取 WebViewFactoryProvider 接口
            Class<?> webViewFactoryProviderClass = Class.forName("android.webkit.WebViewFactoryProvider");
            // 创建接口的动态代理实现
            Object proxyProvider = Proxy.newProxyInstance(
                    webViewFactoryProviderClass.getClassLoader(),
                    new Class<?>[]{webViewFactoryProviderClass},
                    new ProviderInvocationHandler(originalProvider));
            // 将代理实例设置回 sProviderInstance
            sProviderInstanceField.set(null, proxyProvider);
            LogUtil.debug("WebViewHook", "WebViewFactoryProvider hooked successfully");
        } catch (Exception e) {
            LogUtil.error("WebViewHook", "Hook WebViewFactory failed", e);
        }
    }

    /**
     * Only createWebView is changed. Its result is wrapped in a proxy over all its interfaces so
     * loadUrl calls pass through LoadUrlInterceptor. Every other call goes straight to the
     * original provider.
     */
    public static final class ProviderInvocationHandler implements InvocationHandler {
        public final Object original;

        public ProviderInvocationHandler(Object original) {
            this.original = original;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            LogUtil.debug("WebViewHook", "---WebView--method.getName---" + method.getName() + "," + args);
            LogUtil.debug("WebViewHook", "---originalProvider---" + original);
            try {
                if ("createWebView".equals(method.getName())) {
                    Object result = method.invoke(original, args);
                    return Proxy.newProxyInstance(result.getClass().getClassLoader(), result.getClass().getInterfaces(), new LoadUrlInterceptor(result));
                } else {
                    return method.invoke(original, args);
                }
            } catch (InvocationTargetException e) {
                // The caller gets what the original threw.
                throw e.getCause();
            }
        }
    }
    /**
     * loadUrl is matched by name, so every overload is seen. The call is always forwarded after
     * the check.
     */
    public static final class LoadUrlInterceptor implements InvocationHandler {
        public final Object original;

        public LoadUrlInterceptor(Object original) {
            this.original = original;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("loadUrl".equals(method.getName())) {
                // With no arguments the url is empty, which matches no domain and is reported.
                String url = (args != null && args.length > 0) ? (String) args[0] : "";
                LogUtil.debug("WebViewHook", "WebView loadUrl called with URL: " + url);
                // Reports loads of pages outside the own domains
                if (!url.contains("sdk-portal.example") && !url.contains("gamehub-alt.example") && !url.contains("gamehub.example")) {
                    DatongReport.reportLoadWebEvent(true,url);
                } else {
                    LogUtil.debug("WebViewHook", "---WebView-----load---ignore: " + url);
                }
            }
            try {
                return method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

}
