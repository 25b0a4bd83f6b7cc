package com.aws.me.lib.data.uv;

/**
 * Source of the fields a {@link UV} reading is built from.
 */
public interface UVParser {

    /** The colour of the reading's level as 0xRRGGBB, or Integer.MIN_VALUE. */
    int getColor();

    String getDesc();

    /** The UV index, or Integer.MIN_VALUE. */
    int getIndex();

    /** The day of the reading, or Long.MIN_VALUE. */
    long getTime();
}
