package com.aws.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Calls to the platform functions that came with Android 1.6 (Donut), kept apart so that the rest
 * of the library still loaded on older releases.
 */
public class AndroidDonutFunctionLoader {

    /** Marks the bitmap as drawn for the given screen density, in dots per inch. */
    public static void setDensity(Bitmap bitmap, Context context, int density) {
        if (bitmap != null) {
            bitmap.setDensity(density);
        }
    }

    /** Marks the canvas as drawing for this screen's density. */
    public static void setDensity(Canvas canvas, Context context) {
        canvas.setDensity(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** Scales the drawable for this screen's density. */
    public static void setTargetDensity(BitmapDrawable drawable, Context context) {
        drawable.setTargetDensity(context.getResources().getDisplayMetrics());
    }

    /** Shows web pages at their own scale on high-density screens instead of zooming them. */
    public static void setWebViewZoom(WebView webView) {
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
}
