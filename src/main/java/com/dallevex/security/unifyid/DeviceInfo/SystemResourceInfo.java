/*
 * Reports RAM and storage sizes in kilobytes, querying the system afresh on each call; every
 * figure is a byte count divided by 1024 with integer truncation.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * @ClassName SystemResourceInfo
 * @Description 磁盘及内存容量等信息
 */
public final class SystemResourceInfo {
    public static long getTotalMemoryKb(Context context) {
        long total = 0;
        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
            total = memInfo.totalMem / 1024;
        } catch (NoSuchFieldError | Exception ignored) {
        }
        return total;
    }

    public static long getExternalStorageTotalKb() {
        long sdcard = 0L;
        // When external storage is not mounted the result is 0, not an error.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long blockCount = sf.getBlockCountLong();
            // Example: 4096-byte blocks × 1000000 blocks = 4096000000 bytes, and / 1024 gives
            // 4000000 KB; multiplying before dividing keeps the exact kilobyte count.
            sdcard = blockSize * blockCount / 1024;
        }
        return sdcard;
    }

    public static long getDataAvailableKb() {
        // Unlike the memory and external-storage methods, the data-partition queries have no guard
        // or catch, so a StatFs failure reaches the caller.
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSizeLong();
        long availCount = sf.getAvailableBlocksLong();
        return availCount * blockSize / 1024;
    }

    public static long getDataTotalKb() {
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSizeLong();
        long blockCount = sf.getBlockCountLong();

        return blockCount * blockSize / 1024;
    }

    public static long getExternalStorageAvailableKb() {
        long sdcard = 0L;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            // Counts only the blocks available to apps, not the total free blocks.
            long blockCount = sf.getAvailableBlocksLong();
            sdcard = blockSize * blockCount / 1024;
        }
        return sdcard;
    }
}
