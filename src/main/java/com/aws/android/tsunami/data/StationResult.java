/*
 * Holds the r object of a PulseStationData response: an Integer under luu, a String under luus and
 * the list of Station entries under s, plus any other keys kept in additionalProperties so they
 * survive a round trip.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "luu",
    "luus",
    "s"
})
public class StationResult {

    @JsonProperty("luu")
    private Integer luu;
    @JsonProperty("luus")
    private String luus;
    // Starts as null, not as an empty list, and stays null when the s key is absent, so callers
    // must check before iterating; NON_NULL then omits it on output.
    @JsonProperty("s")
    private List<Station> stations = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("luu")
    public Integer getLuu() {
        return luu;
    }

    @JsonProperty("luu")
    public void setLuu(Integer luu) {
        this.luu = luu;
    }

    @JsonProperty("luus")
    public String getLuus() {
        return luus;
    }

    @JsonProperty("luus")
    public void setLuus(String luus) {
        this.luus = luus;
    }

    // Returns the stored list itself, so changes made through it show up in this object.
    @JsonProperty("s")
    public List<Station> getStations() {
        return stations;
    }

    @JsonProperty("s")
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Duplicate unknown keys overwrite earlier ones, leaving the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
