/*
 * Event with type app.onboarding.end that carries no data pairs beyond those of
 * ClientLoggingEvent.
 */
package com.aws.android.tsunami.clog.events;

/**
 * Client logging "app.onboarding.end" event.
 */
public class OnBoardingEndEvent extends ClientLoggingEvent {

    private static final String EVENT_TYPE = "app.onboarding.end";

    @Override
    public String getType() {
        return EVENT_TYPE;
    }
}
