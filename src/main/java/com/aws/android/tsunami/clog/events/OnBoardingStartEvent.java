/*
 * Despite the Start in the class name, the reported type is app.onboarding.begin, and no data
 * pairs are added.
 */
package com.aws.android.tsunami.clog.events;

/**
 * Client logging "app.onboarding.begin" event.
 */
public class OnBoardingStartEvent extends ClientLoggingEvent {

    private static final String EVENT_TYPE = "app.onboarding.begin";

    @Override
    public String getType() {
        return EVENT_TYPE;
    }
}
