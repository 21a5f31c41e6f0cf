package com.garmin.android.framework.util.math;

/**
 * Converts between degrees and semicircles, the engine's angle unit: 2^31 semicircles make 180 degrees.
 */
public final class SemicircleMath {

    private static final double SEMICIRCLES_PER_DEGREE = 2147483648.0 / 180.0;

    private SemicircleMath() {
    }

    public static int decmalToSemicircle(double degrees) {
        return (int) Math.round(degrees * SEMICIRCLES_PER_DEGREE);
    }

    public static double semicircleToDecmal(int semicircles) {
        return semicircles / SEMICIRCLES_PER_DEGREE;
    }
}
