/*
 * Holds one JSON response object whose known keys i, e, r and c are bound to fields, with the r
 * key decoded into a StationResult. Any key not listed is caught by the any-setter into
 * additionalProperties and written back out by the any-getter, so unknown keys survive a read and
 * re-write.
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
    "i",
    "e",
    "r",
    "c"
})
public class PulseStationData {

    @JsonProperty("i")
    private String i;
    // Typed as Object, so Jackson fills it with whatever JSON shape arrives, such as a map, list,
    // string or number.
    @JsonProperty("e")
    private Object e;
    @JsonProperty("r")
    private StationResult r;
    @JsonProperty("c")
    private Integer c;
    // Ignored as a property so the map never shows up as its own key; its entries are flattened
    // into the parent object instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("i")
    public String getI() {
        return i;
    }

    @JsonProperty("i")
    public void setI(String i) {
        this.i = i;
    }

    @JsonProperty("e")
    public Object getE() {
        return e;
    }

    @JsonProperty("e")
    public void setE(Object e) {
        this.e = e;
    }

    @JsonProperty("r")
    public StationResult getResult() {
        return r;
    }

    @JsonProperty("r")
    public void setResult(StationResult r) {
        this.r = r;
    }

    @JsonProperty("c")
    public Integer getC() {
        return c;
    }

    @JsonProperty("c")
    public void setC(Integer c) {
        this.c = c;
    }

    // Returns the live map, not a copy, so changes made by callers alter what gets serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated unknown key overwrites the earlier entry, so the last value wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
