package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;

/**
 * Notification that the map must be drawn again with the changed layer settings.
 */
public class MapRedrawEvent extends Event {

    public MapRedrawEvent(Object source) {
        super(source);
    }
}
