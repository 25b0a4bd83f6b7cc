package com.aws.me.lib.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device's screen and the installed app.
 */
public class Util {

    /** The screen's density factor: 1.0 at 160 dpi, 1.5 at 240 dpi. */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The screen's density in dots per inch, e.g. 240. */
    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A size given for a 160 dpi screen, in this screen's pixels. */
    public static double scaleImageSize(Context context, double size) {
        return size * getScreenDensity(context);
    }

    /** True for a 320 x 480 pixel screen. */
    public static boolean isScreenHVGA(Context context) {
        return isScreen(context, 320, 480);
    }

    /** True for a 240 x 320 pixel screen. */
    public static boolean isScreenQVGA(Context context) {
        return isScreen(context, 240, 320);
    }

    /** The installed app's version name, or "" when it can't be read. */
    public static String getAppVersionString() {
        Context context = AndroidContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static boolean isScreen(Context context, int shortSide, int longSide) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) == shortSide
                && Math.max(metrics.widthPixels, metrics.heightPixels) == longSide;
    }
}
