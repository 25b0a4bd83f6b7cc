package com.aws.me.lib.data.lightning;

/**
 * Source of the fields a {@link Flash} is built from.
 */
public interface FlashParser {

    /** When the strike happened, as the server counts time. */
    long getFlashTime();

    long getFlashId();

    double getFlashLat();

    double getFlashLon();
}
