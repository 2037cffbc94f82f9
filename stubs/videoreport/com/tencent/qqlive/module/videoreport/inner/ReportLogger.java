/*
 * Stand-in for the report SDK's logger (its core is outside code): writes to android.util.Log.
 */
package com.tencent.qqlive.module.videoreport.inner;

import android.util.Log;

import com.tencent.qqlive.module.videoreport.ILogger;

public class ReportLogger implements ILogger {
    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
