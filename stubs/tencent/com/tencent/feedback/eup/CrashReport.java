/*
 * Stand-in for the crash reporter (com.tencent.feedback), which no registry serves. init() puts a
 * handler in front of the thread's uncaught-exception handler: it asks the listener for its extra
 * message and data, saves the crash record under files/crash_records and hands the crash on. There
 * is no crash server here, so nothing is uploaded and the upload listener is only kept.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.tencent.feedback.upload.UploadHandleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public final class CrashReport {
    static volatile UploadHandleListener uploadListener;

    public static void init(Context context, CrashHandleListener listener, UploadHandleListener upload) {
        uploadListener = upload;
        File dir = new File(context.getFilesDir(), "crash_records");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                long time = System.currentTimeMillis();
                String type = e.getClass().getName();
                String stack = Log.getStackTraceString(e);
                listener.onCrashHandleStart(false, thread.getName());
                String extra = listener.getCrashExtraMessage(false, type, e.getMessage(), stack, Process.myPid(), time);
                byte[] data = listener.getCrashExtraData(false, type, e.getMessage(), stack, Process.myPid(), time);
                listener.onCrashSaving(false, type, e.getMessage(), stack, thread.getName(), Process.myPid(), time,
                        context.getPackageName(), "", extra, "");
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, time + ".txt"))) {
                    out.write((type + "\n" + extra + "\n" + stack).getBytes(StandardCharsets.UTF_8));
                    if (data != null) out.write(data);
                }
                listener.onCrashHandleEnd(false);
            } catch (Throwable ignored) {
                // the crash itself is handed on below
            }
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}
