package com.aws.android.lib.event.location;

import com.aws.android.lib.event.Event;

/**
 * * This event is triggered when a location fix failed.
 */
public class LocationFixFailedEvent extends Event {

    /**
     * Constructor.
     * 
     * @param source
     *            the source
     */
    public LocationFixFailedEvent(Object source) {
        // Carries only its source. The event type alone is the signal.
        super(source);

    }

}
