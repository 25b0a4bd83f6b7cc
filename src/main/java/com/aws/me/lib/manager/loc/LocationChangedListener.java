package com.aws.me.lib.manager.loc;

import com.aws.me.lib.data.Location;

/**
 * Told by {@link LocationManager} when the saved places change.
 */
public interface LocationChangedListener {

    void onLocationAdded(Location location);

    /** The current location is now location. */
    void onLocationChanged(Location location);

    void onLocationEdited(Location location);

    void onLocationRemoved(Location location);
}
