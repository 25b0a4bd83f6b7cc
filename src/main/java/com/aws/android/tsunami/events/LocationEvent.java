/*
 * Immutable event that carries a PulseLocation, an index and a Type. The constructor is private,
 * so instances come only from the static factories, which fix the type to DELETED, EDITED or
 * SELECTED.
 */
package com.aws.android.tsunami.events;

import androidx.annotation.NonNull;

import com.aws.android.tsunami.data.PulseLocation;

public class LocationEvent {
    /**
     * Enumeration of event types.
     */
    public enum Type {
        ADDED,
        DELETED,
        EDITED,
        SELECTED,
        INVALID
    }

    /* Use static factory methods for creating events. */
    private LocationEvent(@NonNull PulseLocation location, @NonNull Type type, int index) {
        // All three fields are final and set only here, so an event never changes after creation.
        mLocation = location;
        mIndex = index;
        mType = type;
    }

    /**
     * Stored exactly as the caller passes it; nothing here checks its range or sign.
     */
    private final int mIndex;

    @NonNull
    private final PulseLocation mLocation;

    @NonNull
    private final Type mType;

    /**
     * The location must be non-null per the annotation; the same object is kept and returned by
     * getLocation.
     */
    public static LocationEvent createLocationDeletedEvent(@NonNull PulseLocation location, int index) {
        return new LocationEvent(location, Type.DELETED, index);
    }

    public static LocationEvent createLocationEditedEvent(@NonNull PulseLocation location, int index) {
        return new LocationEvent(location, Type.EDITED, index);
    }

    public static LocationEvent createLocationSelectedEvent(@NonNull PulseLocation location, int index) {
        return new LocationEvent(location, Type.SELECTED, index);
    }

    @NonNull
    public Type getType() { return mType; }

    @NonNull
    public PulseLocation getLocation() {
        return mLocation;
    }

    public int getIndex() {
        return mIndex;
    }
}
