/*
 * Handles package added and removed broadcasts that carry a data URI, reads the affected package
 * name, and when it matches one fixed package name, ignoring case, asks WidgetManager to send its
 * broadcast. Other actions, broadcasts without data, and other packages are only logged.
 */
package com.aws.android.tsunami.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.widget.WidgetManager;

/**
 * Broadcast receiver class to receive all package install/uninstall intent.
 */
public class WidgetBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = WidgetBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogImpl.getLog().debug(TAG + " onReceive Action " + action);

        if ((Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)
                || Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action))
                && intent.getData() != null) {
            // These broadcasts carry a URI of the form package:<name>, so the scheme-specific part
            // is the package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            LogImpl.getLog().debug(TAG + " onReceive packageName " + packageName);
            if ("com.aws.android".equalsIgnoreCase(packageName)) {
                WidgetManager.getInstance(context).sendBroadcast();
            }
        }
    }
}
