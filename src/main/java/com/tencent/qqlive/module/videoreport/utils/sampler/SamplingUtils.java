/*
 * Decides for each report whether it falls inside a SamplingRate. A null rate always samples, a
 * numerator below one ten-thousandth of the denominator never samples, and a numerator at or above
 * the denominator always samples. Anything in between is settled by one random draw, and every hit
 * or skip is logged in debug mode.
 */
package com.tencent.qqlive.module.videoreport.utils.sampler;

import com.tencent.qqlive.module.videoreport.DebugLog;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 采样工具类
 */
public final class SamplingUtils {
    private static final String TAG = "SamplingUtils";

    /**
     * 随机数
     */
    public static Random random;

    /**
     * 根据采样配置判断本次上报是否命中采样点。
     *
     * @param samplingRate 采样规则
     * @return true：命中采样点。false：未命中采样点。
     */
    public static boolean shouldSample(SamplingRate samplingRate) {
        if (samplingRate == null) { // 如果 SamplingRate 为空，则采样命中。
            return true;
        }
        int numerator = samplingRate.numerator;
        int denominator = samplingRate.denominator;

        // With the fixed denominator of 10000 this reduces to numerator < 1, so for example
        // 0/10000 gives 0 < 10000 and is skipped.
        if (numerator * 10000 < denominator) {
            if (VideoReportInner.getInstance().isDebugMode()) {
                DebugLog.debug(TAG, "sampleRate (" + numerator + "/" + denominator + ") < 0.0001, skip sample directly!");
            }
            return false;
        }

        if (numerator >= denominator) {
            if (VideoReportInner.getInstance().isDebugMode()) {
                DebugLog.debug(TAG, "sampleRate: (" + numerator + "/" + denominator + ") >= 1, do sample directly!");
            }
            return true;
        }

        // nextInt(denominator) yields 0 to denominator-1, and adding 1 shifts this to
        // 1..denominator, so exactly numerator of those values hit; for 2500/10000 that is a 25%
        // chance.
        if (ThreadLocalRandom.current().nextInt(denominator) + 1 <= numerator) {

            if (VideoReportInner.getInstance().isDebugMode()) {
                DebugLog.debug(TAG, "this sampling hits for samplingRate: (" + numerator + "/" + denominator + ")!");
            }
            return true;
        }
        return false;
    }
}
