package com.aws.me.lib.device;

/**
 * Searches in raw bytes.
 */
public class ByteUtils {

    /** The first index at which pattern occurs in data, or -1. */
    public static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
