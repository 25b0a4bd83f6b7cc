/*
 * Client logging event of type app.install that adds no data pairs of its own.
 */
package com.aws.android.tsunami.clog.events;

/**
 * Client logging "app.install" event.
 */
public class AppInstallEvent extends ClientLoggingEvent {

    private static final String TYPE = "app.install";

    @Override
    public String getType() {
        return TYPE;
    }
}
