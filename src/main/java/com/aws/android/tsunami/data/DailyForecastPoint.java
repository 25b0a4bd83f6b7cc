/*
 * Holds one daily forecast entry that Jackson reads from, and writes back to, a JSON object with
 * short keys (dd, intp, sd, fdls, fdus, ic, t). Each field is bound to its key, and the matching
 * getter and setter carry the same key, so reading and writing agree. Keys the class does not
 * declare go through the any-setter into a side map and come back out through the any-getter, so
 * reading and then writing an object keeps them.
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

/**
 * Null fields are left out when writing, so a key that was absent on input stays absent on output;
 * the order list fixes how the declared keys are written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "dd",
    "intp",
    "sd",
    "fdls",
    "fdus",
    "ic",
    "t"
})
public class DailyForecastPoint {

    @JsonProperty("dd")
    private String detailedDescription;

    // Boolean wrapper rather than boolean, so a missing intp stays null instead of reading as
    // false.
    @JsonProperty("intp")
    private Boolean isNightTimePeriod;

    @JsonProperty("sd")
    private String summaryDescription;

    @JsonProperty("fdls")
    private String forecastDateLocalString;

    @JsonProperty("fdus")
    private String forecastDateUTCString;

    @JsonProperty("ic")
    private Integer iconCode;

    // A missing t stays null rather than 0.0, so callers must null-check before unboxing.
    @JsonProperty("t")
    private Double temperature;

    // Catch-all for undeclared keys; it starts empty and is never replaced, so the any-setter
    // always has a map to put into.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("dd")
    public String getDetailedDescription() {
        return detailedDescription;
    }

    @JsonProperty("dd")
    public void setDetailedDescription(String detailedDescription) {
        this.detailedDescription = detailedDescription;
    }

    // The explicit key is what binds this is-prefixed getter to intp, whatever Jackson's naming
    // rules would infer from it.
    @JsonProperty("intp")
    public Boolean isNightTimePeriod() {
        return isNightTimePeriod;
    }

    @JsonProperty("intp")
    public void setIsNightTimePeriod(Boolean isNightTimePeriod) {
        this.isNightTimePeriod = isNightTimePeriod;
    }

    @JsonProperty("sd")
    public String getSummaryDescription() {
        return summaryDescription;
    }

    @JsonProperty("sd")
    public void setSummaryDescription(String summaryDescription) {
        this.summaryDescription = summaryDescription;
    }

    @JsonProperty("fdls")
    public String getForecastDateLocalString() {
        return forecastDateLocalString;
    }

    @JsonProperty("fdls")
    public void setForecastDateLocalString(String forecastDateLocalString) {
        this.forecastDateLocalString = forecastDateLocalString;
    }

    @JsonProperty("fdus")
    public String getForecastDateUTCString() {
        return forecastDateUTCString;
    }

    @JsonProperty("fdus")
    public void setForecastDateUTCString(String forecastDateUTCString) {
        this.forecastDateUTCString = forecastDateUTCString;
    }

    @JsonProperty("ic")
    public Integer getIconCode() {
        return iconCode;
    }

    @JsonProperty("ic")
    public void setIconCode(Integer iconCode) {
        this.iconCode = iconCode;
    }

    @JsonProperty("t")
    public Double getTemperature() {
        return temperature;
    }

    @JsonProperty("t")
    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    // Returns the live map, not a copy, so changes a caller makes to it appear in the next
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per unknown key; if a key repeats, HashMap.put keeps only the last
    // value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
