/*
 * Stand-in for the crash reporter's listener (com.tencent.feedback), which no registry serves.
 */
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    byte[] getCrashExtraData(boolean isNative, String crashType, String crashAddress, String crashStack, int pid, long time);

    String getCrashExtraMessage(boolean isNative, String crashType, String crashAddress, String crashStack, int pid, long time);

    boolean onCrashHandleEnd(boolean isNative);

    void onCrashHandleStart(boolean isNative, String threadName);

    boolean onCrashSaving(boolean isNative, String crashType, String crashMsg, String crashStack, String threadName,
                          int pid, long time, String processName, String userId, String extraMsg, String appVersion);
}
