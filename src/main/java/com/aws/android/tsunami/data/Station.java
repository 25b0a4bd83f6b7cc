/*
 * Describes one station entry from the s list of a StationResult. It binds short JSON keys to a
 * station ID, a provider ID, province and station names, three Double fields, an Integer under df,
 * and a distance under key d. Boxed types keep absent keys as null rather than zero, and NON_NULL
 * drops those nulls again on output. Keys not listed are stored in additionalProperties by the
 * any-setter and written back by the any-getter.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "si",
    "pi",
    "pn",
    "sn",
    "la",
    "lo",
    "easl",
    "df",
    "d"
})
public class Station {

    @JsonProperty("si")
    private String stationID;
    // Integer rather than int, so a missing pi key leaves null; unboxing it without a null check
    // throws NullPointerException.
    @JsonProperty("pi")
    private Integer providerID;
    @JsonProperty("pn")
    private String provinceName;
    @JsonProperty("sn")
    private String stationName;
    @JsonProperty("la")
    private Double la;
    @JsonProperty("lo")
    private Double lo;
    @JsonProperty("easl")
    private Double easl;
    @JsonProperty("df")
    private Integer df;
    // Bound to key d as a Double, while PulseLocation binds its own d key to a String, so the same
    // letter carries different types in the two classes.
    @JsonProperty("d")
    private Double distance;
    // Collects every key not in the property list; the map is created up front so the any-setter
    // never finds it null.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("si")
    public String getStationID() {
        return stationID;
    }

    @JsonProperty("si")
    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    @JsonProperty("pi")
    public Integer getProviderID() {
        return providerID;
    }

    @JsonProperty("pi")
    public void setProviderID(Integer providerID) {
        this.providerID = providerID;
    }

    @JsonProperty("pn")
    public String getProvinceName() {
        return provinceName;
    }

    @JsonProperty("pn")
    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @JsonProperty("sn")
    public String getStationName() {
        return stationName;
    }

    @JsonProperty("sn")
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    @JsonProperty("la")
    public Double getLa() {
        return la;
    }

    @JsonProperty("la")
    public void setLa(Double la) {
        this.la = la;
    }

    @JsonProperty("lo")
    public Double getLo() {
        return lo;
    }

    @JsonProperty("lo")
    public void setLo(Double lo) {
        this.lo = lo;
    }

    @JsonProperty("easl")
    public Double getEasl() {
        return easl;
    }

    @JsonProperty("easl")
    public void setEasl(Double easl) {
        this.easl = easl;
    }

    @JsonProperty("df")
    public Integer getDf() {
        return df;
    }

    @JsonProperty("df")
    public void setDf(Integer df) {
        this.df = df;
    }

    @JsonProperty("d")
    public Double getDistance() {
        return distance;
    }

    @JsonProperty("d")
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    // Returns the live map, so edits made by callers change the serialized output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Duplicate unknown keys keep only the last value put.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
