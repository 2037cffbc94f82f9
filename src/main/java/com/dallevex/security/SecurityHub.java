/*
 * A single shared hub keeps the listener list; CopyOnWriteArrayList lets threads register
 * listeners while others iterate over it.
 */
package com.dallevex.security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 安全模块消息中心：原生库的消息（NativeBridge.d）交给这里登记的监听者。
 */
public final class SecurityHub {
    private static final SecurityHub instance = new SecurityHub();

    public final List<SecurityListener> listeners = new CopyOnWriteArrayList<>();

    public static SecurityHub getInstance() {
        return instance;
    }
}
