package com.garmin.android.framework.util.math;

/**
 * Fixed point arithmetic with 30 fraction bits: 1.0 is 0x40000000.
 */
public final class FP32 {

    /** 1.0 in fixed point. */
    public static final int ONE = 0x40000000;

    private static final int FRACTION_BITS = 30;

    private FP32() {
    }

    /**
     * The cosine of an angle in semicircles (2^31 semicircles make 180 degrees), in fixed point.
     */
    public static int cos(int semicircles) {
        return (int) Math.round(Math.cos(semicircles * Math.PI / 2147483648.0) * ONE);
    }

    /** a * b, b in fixed point. */
    public static long mul(long a, int b) {
        return (a * b) >> FRACTION_BITS;
    }

    /** a / b, b in fixed point. */
    public static long div(long a, int b) {
        return (a << FRACTION_BITS) / b;
    }
}
