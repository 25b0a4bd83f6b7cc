/*
 * Static helpers, each reading one device fact from a Context system service, from resources or
 * from Build; getDensityString builds on getDisplayMetrics.
 */
package com.aws.android.tsunami.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device: network, screen and maker.
 */
public class DeviceInfo {

    /**
     * Gives false when there is no ConnectivityManager, no active network, or a network that is
     * not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A device whose smallest screen width is 600 dp or more counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Smallest width ignores orientation, so rotating the device never changes the result.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * Whether Google made the device.
     */
    public static boolean isGoogle() {
        // The literal comes first, so a null MANUFACTURER gives false instead of throwing; the
        // match ignores case.
        return "Google".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getDensityString(Context context) {
        // Each bucket includes its upper bound: 280 dpi is above high (240) and at most xhigh
        // (320), so it gives "xhdpi"; anything above xxhigh (480) gives "xxxhdpi".
        int densityDpi = getDisplayMetrics(context).densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
