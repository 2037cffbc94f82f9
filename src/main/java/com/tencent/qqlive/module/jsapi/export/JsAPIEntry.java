package com.tencent.qqlive.module.jsapi.export;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Global registry of JS API entries, cleared when a page destroys its web view.
 */
public final class JsAPIEntry {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final List<Object> entries = new ArrayList<>();
}
