package com.aws.android.lib.event;

/**
 * Anything registered with {@link EventGenerator} to be told of events.
 */
public interface EventReceiver {

    void handleEvent(Event event);
}
