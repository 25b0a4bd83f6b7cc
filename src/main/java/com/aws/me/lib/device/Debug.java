package com.aws.me.lib.device;

import android.content.pm.ApplicationInfo;

/**
 * Whether the app runs as a debug build, which offers developers extra settings.
 */
public class Debug {

    private static final Debug instance = new Debug();

    public static Debug getInstance() {
        return instance;
    }

    /** True when the installed app is debuggable. */
    public boolean isDebug() {
        return (AndroidContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
