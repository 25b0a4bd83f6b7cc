package com.aws.android.tsunami.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the installed app: its package and its manifest meta-data.
 */
public class DeviceUtils {

    /**
     * Returns the application's meta-data from the manifest, or null when it has none.
     */
    public static Bundle getApplicationBundle(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isTablet(Context context) {
        return DeviceInfo.isTablet(context);
    }
}
