package com.aws.android.lib.event;

/**
 * Base of the events that {@link EventGenerator} hands to every {@link EventReceiver}. The
 * receivers tell events apart by their class.
 */
public class Event {

    /** The object that raised the event; null when the sender has none to give. */
    private final Object source;

    public Event(Object source) {
        this.source = source;
    }
}
