package com.aws.android.lib.event.clock;

import com.aws.android.lib.event.Event;

/**
 * * This event is triggered each minute the clock has to show a new time.
 */
public class ClockUpdateEvent extends Event {

    public ClockUpdateEvent(Object source) {
        super(source);
    }
}
