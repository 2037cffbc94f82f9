/*
 * Callback interface: each onData call passes one message string.
 */
package com.dallevex.security;

/**
 * 接收原生库发出的消息
 */
public interface SecurityListener {
    void onData(String message);
}
