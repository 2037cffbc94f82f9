/*
 * Holds an immutable sampling ratio: a numerator over a denominator that is always 10000, plus a
 * float rate that is stored as passed in, not computed from the two.
 */
package com.tencent.qqlive.module.videoreport.utils.sampler;

/**
 * 用于描述需要采样的比率。
 *
 */
public final class SamplingRate {
    /**
     * 分子
     */
    public final int numerator;
    /**
     * 分母
     */
    public final int denominator;
    /**
     * 采样比率。
     */
    public final float rate;

    public SamplingRate(int numerator, float rate) {
        this.numerator = numerator;
        this.denominator = 10000;
        this.rate = rate;
    }

    @Override
    public String toString() {
        return "SamplingRate{" +
                rate +
                '}';
    }
}
