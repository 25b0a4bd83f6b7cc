package com.aws.android.lib.analytics;

import com.aws.android.lib.event.Event;

/**
 * An event subclass for Omniture data tracking
 *
 */
public class TrackOmniturePageEvent extends Event {
    /**
     * Carries only its source; the event holds no page data of its own.
     */
    public TrackOmniturePageEvent(Object source) {
        super(source);
    }
}
