/*
 * Stand-in for the crash reporter's upload listener (com.tencent.feedback), which no registry serves.
 */
package com.tencent.feedback.upload;

public interface UploadHandleListener {
    void onUploadEnd(int requestKey, int resultCode, long sentSize, long totalSize, boolean isSuccess,
                     String filePath, String message, long costTimeMs);

    void onUploadStart(int requestKey);
}
