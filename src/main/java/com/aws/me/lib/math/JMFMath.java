package com.aws.me.lib.math;

/**
 * Maths helpers the library kept for devices without a full java.lang.Math.
 */
public class JMFMath {

    /**
     * Rounds half up to the nearest whole number, as Math.round does: 51.5 gives 52 and -0.5
     * gives 0.
     */
    public static long round(double value) {
        return Math.round(value);
    }
}
