/*
 * Single-method callback that is handed the new session id on a change.
 */
package com.tencent.qqlive.module.videoreport;

/**
 * 会话变化监听
 */
public interface SessionChangeListener {
    void onSessionChanged(String sessionId);
}
