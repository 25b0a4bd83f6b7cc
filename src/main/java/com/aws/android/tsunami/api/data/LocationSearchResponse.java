package com.aws.android.tsunami.api.data;

import com.aws.android.tsunami.data.PulseLocation;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the location search API: the places that match the search string.
 */
public class LocationSearchResponse {

    @JsonProperty("locations")
    private List<PulseLocation> locations = new ArrayList<>();

    @JsonProperty("locations")
    public List<PulseLocation> getLocations() {
        return locations;
    }

    @JsonProperty("locations")
    public void setLocations(List<PulseLocation> locations) {
        this.locations = locations;
    }
}
