package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;
import com.aws.me.lib.data.Layer;

/**
 * Notification that a vector layer (alerts, lightning) was switched on or off.
 */
public class VectorLayerEnabled extends Event {

    private final Layer layer;
    private final boolean enabled;

    /** @param layer the layer switched, or null when the sender names none */
    public VectorLayerEnabled(Object source, Layer layer, boolean enabled) {
        super(source);
        this.layer = layer;
        this.enabled = enabled;
    }
}
