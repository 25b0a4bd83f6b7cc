/*
 * Upgrade event of type app.upgrade. setPreviousAppVersion records the earlier version as a
 * previousAppVersion data pair, and nothing is recorded if it is never called.
 */
package com.aws.android.tsunami.clog.events;

/**
 * Client logging "app.upgrade" event, carrying the previous app version.
 */
public class AppUpgradeEvent extends ClientLoggingEvent {

    private static final String TYPE = "app.upgrade";
    private static final String KEY_PREVIOUS_VERSION = "previousAppVersion";

    public void setPreviousAppVersion(String version) {
        data.add(new ClientLoggingEvent.Data(KEY_PREVIOUS_VERSION, version));
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
